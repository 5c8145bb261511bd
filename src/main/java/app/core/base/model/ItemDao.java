package app.core.base.model;

import app.model.Marker;
import app.model.User;

import java.util.List;

/**
 * The recent users, newest first by numericId (the time the user was last picked).
 */
public interface ItemDao extends Marker {
  List<User> getAll();

  void insert(User user);

  void delete(User user);
}
