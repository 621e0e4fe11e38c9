/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service not reachable here): a button that
 * keeps the content it is given. A click shares what it holds at that moment; nothing is sent, the
 * button only keeps it as the last shared content.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.SharePhotoContent;

public class ShareButton extends Button {
    private SharePhotoContent shareContent;
    private SharePhotoContent sharedContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(SharePhotoContent shareContent) {
        this.shareContent = shareContent;
    }

    public SharePhotoContent getSharedContent() {
        return sharedContent;
    }

    @Override
    public boolean performClick() {
        if (shareContent != null) {
            sharedContent = shareContent;
        }
        return super.performClick();
    }
}
