package com.bravitia.csb.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the caller change what is shared for the platform it goes to.
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
