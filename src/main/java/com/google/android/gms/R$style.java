/*
 * Holds the int identifier of one theme style resource.
 */
package com.google.android.gms;

public final class R$style {
    public static final int Theme_IAPTheme = 2131558705;
}
