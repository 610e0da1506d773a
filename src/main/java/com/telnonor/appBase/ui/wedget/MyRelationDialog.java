/*
 * Shows a relation between two people as an editable or read-only text field, with optional head
 * images and names on the left and right. In edit mode, suggested relations of the given type
 * appear as tag labels. A text watcher and the tag clicks keep selectedRelation, the input text
 * and the label highlights in step. The OK button and the save choice of the close prompt hand a
 * non-blank relation to the listener. The close button compares the current value with the value
 * given at construction and asks before discarding a change.
 */
package com.telnonor.appBase.ui.wedget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * 我的关系 Dialog
 */
public class MyRelationDialog extends Dialog {

    private Context context;
    private AlertDialog dialog;

    /**
     * Relation passed to the constructor, never reassigned; the close button compares against it
     * to detect an edit.
     */
    private final String relationBak;
    /**
     * Current relation, starting equal to relationBak; only the edit-mode text watcher and tag
     * clicks change it, so in read-only mode it never differs from relationBak.
     */
    private String selectedRelation;
    private MyRelationDialogListener dialogListener;
    private boolean editable;
    /**
     * Tag type passed to the data manager to fetch the suggested relations.
     */
    private final int relationType;

    private EditText inputEdit;

    // 关系双方的头像
    private int leftHeadResId;
    private String leftHeadName;
    private int rightHeadResId;
    private String rightHeadName;

    public MyRelationDialog(Context context, String relation,
                            int relationType, boolean editable) {
        super(context, R.style.myTagAddDialog);
        this.context = context;
        this.editable = editable;

        this.relationType = relationType;
        this.selectedRelation = relation;
        this.relationBak = relation;

        // -1 means no image was set, so onCreate and the setters leave the layout's own image; the
        // names start null, meaning the layout's own text is kept.
        this.rightHeadResId = -1;
        this.leftHeadResId = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_relation);

        // Prefills the input with the initial relation and puts the cursor after it; a blank
        // relation leaves the field empty.
        inputEdit = (EditText) findViewById(R.id.my_relation_dialog_relation_input);
        if (StringUtils.isNotBlank(selectedRelation)) {
            inputEdit.setText(selectedRelation);
            inputEdit.setSelection(selectedRelation.length());
        }

        // Applies head values given through the setters before the dialog was shown, since these
        // views only exist after setContentView.
        if (leftHeadResId != -1) {
            RoundImageView headImg = (RoundImageView) findViewById(R.id.my_relation_dialog_left_head);
            headImg.setImageResource(leftHeadResId);
        }
        if (leftHeadName != null) {
            TextView nameLabel = (TextView) findViewById(R.id.my_relation_dialog_left_head_name);
            nameLabel.setText(leftHeadName);
        }
        if (rightHeadResId != -1) {
            RoundImageView headImg = (RoundImageView) findViewById(R.id.my_relation_dialog_right_head);
            headImg.setImageResource(rightHeadResId);
        }
        if (rightHeadName != null) {
            TextView nameLabel = (TextView) findViewById(R.id.my_relation_dialog_right_head_name);
            nameLabel.setText(rightHeadName);
        }

        View closeBtn = findViewById(R.id.my_relation_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two blank values count as equal, so null before and "" after gives no prompt;
                // otherwise the strings must match exactly, e.g. "A" edited to "A " counts as a
                // change.
                boolean isChange = false;
                if (StringUtils.isBlank(selectedRelation)) {
                    if (StringUtils.isNotBlank(relationBak)) {
                        isChange = true;
                    }
                } else {
                    if (! selectedRelation.equals(relationBak)) {
                        isChange = true;
                    }
                }
                if (isChange) {
                    // The prompt cannot be cancelled by back or outside taps. Discard dismisses
                    // this dialog and calls cancel. Save only acts when a listener is set: a blank
                    // relation shows a warning and leaves this dialog open, otherwise it dismisses
                    // and submits.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.exit_without_save_edit_warn))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.un_save),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dismiss();
                                            if (dialogListener != null) {
                                                dialogListener.cancel();
                                            }
                                        }
                                    })
                            .setNegativeButton(context.getString(R.string.save),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dialogListener != null) {
                                                if (StringUtils.isBlank(selectedRelation)) {
                                                    Toast.makeText(context, "请输入关系", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    dismiss();
                                                    dialogListener.submit(selectedRelation);
                                                }

                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // With no change the dialog just closes, and neither submit nor cancel is
                    // called.
                    dismiss();
                }
            }
        });

        View okBtn = findViewById(R.id.my_relation_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank relation keeps the dialog open with a warning; otherwise it is dismissed
                // before the listener gets the value.
                if (StringUtils.isBlank(selectedRelation)) {
                    Toast.makeText(getContext(), "请为相关者添加关系", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    if (dialogListener != null) {
                        dialogListener.submit(selectedRelation);
                    }
                }
            }
        });

        // 按是否可编辑切换显示状态
        if (editable) {
            showWithEdit();
        } else {
            showWithoutEdit();
        }
    }

    /**
     * Stores the values so onCreate can apply them if the dialog is not shown yet, and also
     * updates the views at once if the content already exists; the null checks cover the case
     * where findViewById finds no view before the layout is set. A resId of -1 or a null name
     * leaves that part unchanged.
     */
    public void setLeftRelationView(int resId, String name) {
        leftHeadName = name;
        leftHeadResId = resId;
        if (resId != -1) {
            RoundImageView iconImg = (RoundImageView) findViewById(R.id.my_relation_dialog_left_head);
            if (iconImg != null) {
                iconImg.setImageResource(resId);
            }
        }
        if (name != null) {
            TextView nameLabel = (TextView)findViewById(R.id.my_relation_dialog_left_head_name);
            if (nameLabel != null) {
                nameLabel.setText(name);
            }
        }
    }

    /**
     * Same as setLeftRelationView, for the right-hand head and name.
     */
    public void setRightRelationView(int resId, String name) {
        rightHeadResId = resId;
        rightHeadName = name;
        if (resId != -1) {
            RoundImageView iconImg = (RoundImageView) findViewById(R.id.my_relation_dialog_right_head);
            if (iconImg != null) {
                iconImg.setImageResource(resId);
            }
        }
        if (name != null) {
            TextView nameLabel = (TextView)findViewById(R.id.my_relation_dialog_right_head_name);
            if (nameLabel != null) {
                nameLabel.setText(name);
            }
        }
    }

    /**
     * Runs from onCreate in edit mode or from the edit button in read-only mode. It adds the tag
     * labels, shows OK, enables the input and registers the watcher, then hides the submit layout
     * that holds the edit button.
     */
    private void showWithEdit() {
        initRelationListView();
        findViewById(R.id.my_relation_dialog_ok).setVisibility(View.VISIBLE);
        inputEdit.setEnabled(true);
        inputEdit.setGravity(Gravity.CENTER_VERTICAL);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps selectedRelation equal to the typed text and highlights only labels whose
                // tag matches it exactly; e.g. with labels "A" and "AB", typing "AB" selects "AB"
                // and clears "A". The cast assumes the tags view holds only TagLabels added by
                // initRelationListView.
                selectedRelation = s.toString();
                FlowLayout tagsView = (FlowLayout) findViewById(R.id.my_relation_dialog_tags);
                int childCount = tagsView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    TagLabel label = (TagLabel)tagsView.getChildAt(i);
                    if (label.tag.equals(s.toString())) {
                        label.setSelected(true);
                    } else {
                        label.setSelected(false);
                    }
                }
            }
        });
        findViewById(R.id.my_relation_dialog_submit_layout).setVisibility(View.GONE);
    }

    /**
     * Read-only mode hides OK and the tag list, and disables and centres the input. It turns the
     * submit button into an edit button that switches to edit mode.
     */
    private void showWithoutEdit() {
        findViewById(R.id.my_relation_dialog_ok).setVisibility(View.GONE);
        findViewById(R.id.my_relation_dialog_tags_scroll).setVisibility(View.GONE);
        findViewById(R.id.my_relation_dialog_submit_layout).setVisibility(View.VISIBLE);
        Button submit = (Button) findViewById(R.id.my_relation_dialog_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithEdit();
            }
        });
        submit.setText(R.string.edit_relation);

        inputEdit.setEnabled(false);
        inputEdit.setGravity(Gravity.CENTER);
    }

    /**
     * Fetches the tags of relationType. A null or empty result hides the tag area; otherwise each
     * value becomes a label, preselected when it equals the current relation.
     */
    public void initRelationListView() {
        ArrayList<Tag> relationList = MyccApplication.getDataManager().getTagsByType(relationType);
        if (relationList != null && relationList.size() != 0) {
            findViewById(R.id.my_relation_dialog_tags_scroll).setVisibility(View.VISIBLE);
            final FlowLayout tagsView = (FlowLayout) findViewById(R.id.my_relation_dialog_tags);

            for (Tag tag : relationList) {
                final String relation = tag.value;
                boolean isSelected = false;
                if (relation.equals(selectedRelation)) {
                    isSelected = true;
                }

                final TagLabel tagLabel = new TagLabel(getContext(), relation, true, isSelected);
                tagLabel.setClickable(true);
                tagLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Setting the text fires the watcher, which updates selectedRelation and
                        // selects every label with the same value, this one included. The clearing
                        // branch below runs only if this label is still unselected after that; it
                        // clears all labels and the input.
                        inputEdit.setText(tagLabel.tag);
                        if (!tagLabel.isSelected) {
                            int childCount = tagsView.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                TagLabel label = (TagLabel)tagsView.getChildAt(i);
                                label.setSelected(false);
                            }
                            inputEdit.setText("");
                        }

                        // These final writes leave selectedRelation, the input text and this label
                        // on the clicked tag, with the cursor after the text.
                        selectedRelation = tagLabel.tag;

                        inputEdit.setText(tagLabel.tag);
                        inputEdit.setSelection(tagLabel.tag.length());
                        tagLabel.setSelected(true);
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

        } else {
            findViewById(R.id.my_relation_dialog_tags_scroll).setVisibility(View.GONE);
        }
    }

    public void setDialogListener(MyRelationDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void removeDialogListener() {
        dialogListener = null;
    }

    /**
     * 标签按钮
     */
    private static final class TagLabel extends LinearLayout {
        /**
         * tag is the value the watcher compares with the input; isSelected mirrors the current
         * background and text colour.
         */
        public final String tag;
        public boolean isSelected;
        public TextView txtView;

        public TagLabel(Context context, String tag, boolean canSelected,
                        boolean isSelected) {
            super(context);
            this.isSelected = isSelected;
            this.tag = tag;

            txtView = new TextView(context);
            txtView.setText(tag);
            txtView.setTextSize(14);
            txtView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams txtViewParams = null;
            // Tags of up to three characters get a fixed width: the measured width of a
            // three-character sample string at this text size plus 30 px, so short tags share one
            // size; longer tags wrap their content.
            if (tag.length() <= 3) {
                float len = txtView.getPaint().measureText("中国人") + 30;
                txtViewParams = new LinearLayout.LayoutParams((int) len, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                txtViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            txtViewParams.setMargins(10, 10, 10, 10);
            addView(txtView, txtViewParams);

            setGravity(Gravity.CENTER);
            if (this.isSelected) {
                setBackgroundResource(R.drawable.st_tag_selected_background);
                txtView.setTextColor(getContext().getResources().getColor(
                        R.color.select_tag_tag_selected));
            } else {
                setBackgroundResource(R.drawable.st_tag_unselected_background);
                txtView.setTextColor(getContext().getResources().getColor(
                        R.color.select_tag_tag_unselected));
            }
        }

        @Override
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
            if (this.isSelected) {
                setBackgroundResource(R.drawable.st_tag_selected_background);
                txtView.setTextColor(getContext().getResources().getColor(
                        R.color.select_tag_tag_selected));
            } else {
                setBackgroundResource(R.drawable.st_tag_unselected_background);
                txtView.setTextColor(getContext().getResources().getColor(
                        R.color.select_tag_tag_unselected));
            }
        }
    }

    /**
     * submit gets a non-blank relation from OK or from the save choice; cancel is called only from
     * the discard choice of the close prompt.
     */
    public interface MyRelationDialogListener {
        void submit(String relation);
        void cancel();
    }
}
