/*
 * Outcomes of a purchase flow, one method per result.
 */
package com.brasalix.app.baseactivities;

public interface InAppCallback {
	
	public void onPurchaseDone();
	
	public void onPurchaseCancel();
	
	public void onPurchaseFailed();

}
