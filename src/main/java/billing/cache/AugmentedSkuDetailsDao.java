/*
 * Caches product details: insert them, observe the in-app or subscription list, or look one up by
 * sku.
 */
package billing.cache;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface AugmentedSkuDetailsDao {
  void insert(AugmentedSkuDetails skuDetails);

  LiveData<List<AugmentedSkuDetails>> getSubsSkuDetails();

  LiveData<List<AugmentedSkuDetails>> getInappSkuDetails();

  AugmentedSkuDetails getSkuDetails(String sku);
}
