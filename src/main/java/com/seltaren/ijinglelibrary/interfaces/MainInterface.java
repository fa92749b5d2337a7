/*
 * Main-screen callbacks to refresh the activity or buy a product by its id.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface MainInterface {
    void refreshActivity();
    void onBuyProduct(String product_id);
}
