/*
 * Writes the premium entitlement row and observes it as LiveData.
 */
package billing.cache;

import androidx.lifecycle.LiveData;

public interface PremiumUserDao {
  void insert(PremiumUser premiumUser);

  LiveData<PremiumUser> getPremiumUser();
}
