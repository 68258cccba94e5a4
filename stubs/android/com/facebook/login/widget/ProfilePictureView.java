// Stand-in for the Facebook SDK's ProfilePictureView: an image view for a Facebook user's
// picture. There is no Facebook server to load pictures from, so it stays blank.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The picture would be loaded for this user id; the stand-in view stays blank.
     */
    public void setProfileId(String profileId) {
    }
}
