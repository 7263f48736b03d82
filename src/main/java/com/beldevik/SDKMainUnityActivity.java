package com.beldevik;

/**
 * Package-private and empty, so it cannot be used outside com.beldevik.
 */
class SDKMainUnityActivity {
}
