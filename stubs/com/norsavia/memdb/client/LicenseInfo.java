// Stand-in for the maker's licence server client (it can't be had). It always refuses: the
// product id it reports matches no product, so only components of product 0 can be used.
package com.norsavia.memdb.client;

public final class LicenseInfo {
	private static final LicenseInfo NO_LICENSE = new LicenseInfo();

	private LicenseInfo() {
	}

	public static LicenseInfo getLicenseInfo() {
		return NO_LICENSE;
	}

	/** No licensed product: -1 is no product's id. */
	public int getProductId() {
		return -1;
	}
}
