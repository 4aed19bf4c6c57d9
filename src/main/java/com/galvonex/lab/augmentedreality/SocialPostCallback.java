package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import com.galvonex.lab.ar.social.LoginCallback;
import com.galvonex.lab.ar.social.PlurkOAuthBase;

/**
 * Reports a social post's result as a short toast on the pane, after first clearing the helper's
 * login callback. Each outcome shows the resource id given to the constructor, or a default string
 * looked up by name when that id is not positive.
 */
class SocialPostCallback
   implements LoginCallback
 {
   private int failResId;
   private PlurkOAuthBase helper;
   private int successResId;
   final SPPOIBasicInfoPane pane;
 
   public SocialPostCallback( final SPPOIBasicInfoPane pane, final PlurkOAuthBase helper, final int successResId, final int failResId )
   {
     this.pane = pane;
     this.helper = helper;
     this.successResId = successResId;
     this.failResId = failResId;
   }
 
   @Override
   public void onFailure()
   {
		this.helper.clearLoginCallback();
		// A failResId of 0 falls back to the social_post_fail string.
		Toast.makeText( pane, pane.getString( this.failResId > 0 ? this.failResId : AppUtils.getResourceId( pane, "string", "social_post_fail" ) ), Toast.LENGTH_SHORT).show();
   }
 
   @Override
   public void onSuccess() {
		this.helper.clearLoginCallback();
		Toast.makeText( pane, pane.getString( this.successResId > 0 ? this.successResId : AppUtils.getResourceId( pane, "string", "social_post_success" ) ), Toast.LENGTH_SHORT).show();
   }
}
