/*
 * Applies tags chosen in a tag-add dialog to the owning CustomerMainActivity: each tag is saved
 * for the customer through the owner's dataManager, added to its tag group view and in-memory
 * customer, and the owner's result is set to OK. It reads the owner's package-private fields
 * directly, so it needs them set by the owner's onCreate.
 */
package com.telnonor.mycc.ui.cst;

import android.app.Activity;

import com.telnonor.appBase.ui.wedget.MyTagAddDialog;
import com.telnonor.mycc.MyccConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

class CustomerMainActivityTagAddListener implements MyTagAddDialog.MyTagAddDialogListener{
    final CustomerMainActivity owner;

    CustomerMainActivityTagAddListener(CustomerMainActivity activity)
    {
        owner = activity;
    }

    @Override
    public void sure(ArrayList<String> selectedTagList)
    {
        if(selectedTagList.size() != 0)
        {
            // The loop's update clause logs one analytics event after each tag's body runs.
            for(Iterator<String> iterator = selectedTagList.iterator(); iterator.hasNext(); MobclickAgent.onEvent(owner, MyccConstants.eventCstTagAdd))
            {
                String tag = iterator.next();
                owner.dataManager.saveCstTag(owner.customer.id, tag);
                owner.tagGroupView.addTag(tag);
                owner.customer.addTag(tag);
                // RESULT_OK tells the caller the customer changed.
                owner.setResult(Activity.RESULT_OK);
            }

        }
    }

    @Override
    public void cancel()
    {
    }
}
