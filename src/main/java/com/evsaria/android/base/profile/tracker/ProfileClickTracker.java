/*
 * Reports a click on a profile-screen cell as one analytics event, my_profile_cell_click, with the
 * clicked view's id choosing the module name. getEventName tests the id against each known view in
 * turn and returns the first match.
 */
package com.evsaria.android.base.profile.tracker;

import com.evsaria.android.base.R;
import com.evsaria.android.shell.analytics.AnalyticsEvent;

public class ProfileClickTracker {
    public ProfileClickTracker(){
    }
    public void trackClick(int viewId){
        AnalyticsEvent.EventBuilder.newBuilder("my_profile_cell_click")
                .setEventBelong("system")
                .setEventPage("my_profile")
                .setEventType("click")
                .setEventModule(getEventName(viewId))
                .send();
    }
    public String getEventName(int viewId){
        if(viewId == R.id.profile_ll_my_homepage){
            return "my_profile_detail";
        }
        // The avatar image and the name text share one module name, so clicks on either are
        // counted as the same cell.
        if(viewId == R.id.profile_sv_my_portrait ||
                viewId == R.id.profile_tx_my_name){
            return "avatar";
        }
        if(viewId == R.id.profile_ll_my_fans){
            return "my_fans";
        }
        if(viewId == R.id.profile_ll_my_liked){
            return "praise";
        }
        if(viewId == R.id.profile_ll_my_following){
            return "my_follow";
        }
        if(viewId == R.id.profile_ll_my_contribute){
            return "my_publish";
        }
        if(viewId == R.id.profile_ll_my_collection){
            return "my_favorite";
        }
        if(viewId == R.id.profile_ll_my_comment){
            return "my_comment";
        }
        if(viewId == R.id.profile_ll_my_message){
            return "message";
        }
        if(viewId == R.id.profile_ll_my_comment){
            return "my_comment";
        }
        if(viewId == R.id.profile_ll_my_setting){
            return "option";
        }
        if(viewId == R.id.profile_ll_my_feedback){
            return "opinion";
        }
        if(viewId == R.id.profile_ll_my_homepage){
            return "my_profile_detail";
        }
        // An unknown id gives an empty module name, and trackClick still sends the event with it.
        return "";
    }
}
