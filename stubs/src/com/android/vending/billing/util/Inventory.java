// Stand-in for the in-app billing helper's Inventory: always empty (nothing has been bought).
package com.android.vending.billing.util;

public class Inventory {
}
