/*
 * Offers a multi-select tag picker. It loads the tags of one type, leaves out the values in a
 * disabled list and shows the rest as toggle labels, with a field for typing one more tag. Tag
 * clicks add values to or remove them from selectedTagList, capped at maxSize. The sure button
 * adds the typed text and passes the list to the listener, and the cancel button dismisses and
 * calls cancel. The listener is read only at click time, so it can be set or removed at any time
 * before a button is pressed.
 */
package com.telnonor.appBase.ui.wedget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Tag;

import java.util.ArrayList;

/**
 * My Tag Dialog
 */
public class MyTagAddDialog extends Dialog {

    private Context context;
    private AlertDialog dialog;

    /**
     * Starts empty for each dialog; the listener's sure receives this same list object.
     */
    private final ArrayList<String> selectedTagList;
    private final ArrayList<String> disableTagList;
    private final int maxSize;
    private final int tagType;

    private MyTagAddDialogListener dialogListener;

    public MyTagAddDialog(Context context, int type,
                          ArrayList<String> disableTagList, int maxSize) {
        super(context, R.style.myTagAddDialog);
        this.context = context;
        this.tagType = type;

        this.selectedTagList = new ArrayList<>();
        // The caller's list is copied, so later changes to it have no effect here; null means no
        // tags are disabled.
        this.disableTagList = new ArrayList<>();
        this.maxSize = maxSize;
        if (disableTagList != null) {
            this.disableTagList.clear();
            this.disableTagList.addAll(disableTagList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_tag_add);

        final EditText input = (EditText) findViewById(R.id.my_tag_dialog_input);
        input.setSingleLine();
        View sureBtn = findViewById(R.id.my_tag_dialog_sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text is added to the selection, unless it is already selected or the cap
                // is already reached.
                String tag = input.getText().toString();
                // Example with maxSize 3 and three tags selected: typing a new value shows the
                // warning and keeps the dialog open. A blank value or one already selected skips
                // the cap check and submits the list unchanged.
                if (StringUtils.isNotBlank(tag) && !selectedTagList.contains(tag)) {
                    if (selectedTagList.size() >= maxSize) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_too_tag_warn), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedTagList.add(tag);
                    }
                }

                dismiss();
                if (dialogListener != null) {
                    dialogListener.sure(selectedTagList);
                }
            }
        });

        View cancelBtn = findViewById(R.id.my_tag_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.cancel();
                }
            }
        });

        final FlowLayout tagsView = (FlowLayout) findViewById(R.id.my_tag_dialog_tags);
        initTagsView(tagsView);
    }

    private void initTagsView(FlowLayout tagsView) {
        ArrayList<String> tagList = new ArrayList<String>();
        ArrayList<Tag> tagArrays = MyccApplication.getDataManager()
                .getTagsByType(tagType);
        // Disabled values are left out here, so they never appear as labels.
        if (tagArrays != null && tagArrays.size() > 0) {
            for (Tag t : tagArrays) {
                String tagStr = t.value;
                if (!disableTagList.contains(tagStr)) {
                    tagList.add(tagStr);
                }
            }
        }

        // With nothing left to show, the whole tag area is hidden.
        if (tagList.size() == 0) {
            findViewById(R.id.my_tag_dialog_tags_scroll).setVisibility(
                    View.GONE);
        } else {
            for (String tag : tagList) {
                boolean canSelected = true;
                boolean slelected = false;
                // Since disabled values were filtered out above, every listed label starts
                // selectable; a label starts selected only when its value is already in
                // selectedTagList.
                if (disableTagList.contains(tag)) {
                    canSelected = false;
                    slelected = true;
                }
                if (selectedTagList.contains(tag)) {
                    slelected = true;
                }
                final TagLabel tagLabel = new TagLabel(getContext(), tag,
                        canSelected, slelected);
                tagLabel.setClickable(true);
                tagLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selectable labels toggle. Deselecting removes the value, and selecting
                        // is blocked at the cap with a warning, leaving the label unselected.
                        // Example with maxSize 2: after "A" and "B", tapping "C" warns, and
                        // tapping "A" first frees a slot. The contains check keeps each value once
                        // even if two labels share it.
                        if (tagLabel.canSelected) {
                            if (tagLabel.isSelected) {
                                tagLabel.isSelected = false;
                                tagLabel.setBackgroundResource(R.drawable.my_tag_unselected_background);
                                // 从selectedTagList删除选中的标签
                                selectedTagList.remove(tagLabel.tag);
                            } else {
                                if (selectedTagList.size() >= maxSize) {
                                    Toast.makeText(
                                            getContext(),
                                            getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.select_too_tag_warn),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                tagLabel.isSelected = true;
                                tagLabel.setBackgroundResource(R.drawable.my_tag_selected_background);
                                if (!selectedTagList.contains(tagLabel.tag)) {
                                    selectedTagList.add(tagLabel.tag);
                                }
                            }
                        }
                    }
                });

                FlowLayout.LayoutParams tagParams = new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                // Pixel margins: 14 to the right and 16 below each label set the gaps in the flow
                // layout.
                tagParams.setMargins(0, 0, 14, 16);

                tagsView.addView(tagLabel, tagParams);
            }

        }
    }

    public void setDialogListener(MyTagAddDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void removeDialogListener() {
        dialogListener = null;
    }

    /**
     * 标签按钮
     */
    private static final class TagLabel extends LinearLayout {
        public final String tag;
        /**
         * When canSelected is false the click handler ignores taps; isSelected is flipped by that
         * handler, which also swaps the background.
         */
        public final boolean canSelected;
        public boolean isSelected;

        public TagLabel(Context context, String tag, boolean canSelected,
                        boolean isSelected) {
            super(context);
            this.canSelected = canSelected;
            this.isSelected = isSelected;
            this.tag = tag;

            TextView txtView = new TextView(context);
            txtView.setText(tag);
            txtView.setTextSize(14);
            txtView.setGravity(Gravity.CENTER);
            txtView.setTextColor(getContext().getResources().getColor(
                    R.color.white));

            LinearLayout.LayoutParams txtViewParams = null;
            // Tags of up to three characters get a fixed width, measured from a three-character
            // sample string plus 30 px, so short tags share one size; longer tags wrap their
            // content.
            if (tag.length() <= 3) {
                float len = txtView.getPaint().measureText("中国人") + 30;
                txtViewParams = new LinearLayout.LayoutParams((int) len,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                txtViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            txtViewParams.setMargins(10, 10, 10, 10);
            addView(txtView, txtViewParams);

            setGravity(Gravity.CENTER);
            if (this.isSelected) {
                setBackgroundResource(R.drawable.my_tag_selected_background);
            } else {
                setBackgroundResource(R.drawable.my_tag_unselected_background);
            }
        }
    }


    /**
     * sure receives the dialog's own selection list after dismissal; cancel is called only from
     * the cancel button.
     */
    public interface MyTagAddDialogListener {
        void sure(ArrayList<String> selectedTagList);
        void cancel();
    }
}
