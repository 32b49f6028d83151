/*
 * Lists saved channel bookmarks from ChannelManager and lets the user open one or delete several.
 * The ListView runs in multiple-choice mode, and its checked positions are the selection state.
 * The edit button or a long press turns on edit mode, which sets mIsEditing, the adapter's edit
 * flag and the visible choice bar together. Select-all and delete then read the checked positions.
 * The delete dialog's confirm button removes each checked channel and reloads through
 * refreshChannels. List positions index mChannels, so the adapter and mChannels must hold the same
 * list in the same order.
 */
package com.home.projection.fragment.user;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.ChannelMarkAdapter;
import com.home.projection.base.BaseFragment;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.fragment.move.ChannelDetailFragment;
import com.home.projection.manager.ChannelManager;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.util.storage.ChannelDBHelper;

import org.xutils.common.util.DensityUtil;

import java.util.List;

public class MarkFragment extends BaseFragment {

    @BindView(R.id.iv_back)
    ImageView mBackImageView;

    @BindView(R.id.lv_mark)
    ListView mMarkListView;

    @BindView(R.id.layout_choice)
    LinearLayout mChoiceLayout;

    @BindView(R.id.tv_mark_edit)
    TextView mEditTextView;

    @BindView(R.id.btn_choice)
    TextView mSelectAllTextView;

    @BindView(R.id.btn_delete)
    TextView mDeleteTextView;

    @BindView(R.id.layout_no_mark)
    LinearLayout mNoMarkLayout;

    private ChannelManager mChannelManager;
    private ChannelDBHelper mDbHelper;

    /**
     * Channels shown in the list, in list order. loadChannels and refreshChannels replace the
     * whole list, and the click and delete handlers index it by list position.
     */
    private List<ChannelEntity> mChannels;
    /**
     * Created only by loadChannels when at least one saved channel exists, so it stays null while
     * there are none.
     */
    private ChannelMarkAdapter mAdapter;
    /**
     * Kept across dialogs: each showDeleteDialog gives it a freshly inflated view and creates a
     * new mDialog from it.
     */
    private AlertDialog.Builder mDialogBuilder;
    private AlertDialog mDialog;

    /**
     * True while rows show check boxes; setEditMode keeps it in step with the adapter flag and the
     * choice bar.
     */
    private boolean mIsEditing = false;

    public static MarkFragment newInstance() {
        return new MarkFragment();
    }

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    /**
     * Toggles edit mode. Leaving it clears every checked row, so the next edit session starts with
     * nothing selected. Entering it leaves any existing checks in place. The redraw at the end
     * makes rows show or hide their check boxes.
     */
    private View.OnClickListener mEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsEditing) {
                mMarkListView.setItemChecked(0, true);
                mMarkListView.clearChoices();
                setEditMode(false);
                mIsEditing = false;
            }
            else {
                setEditMode(true);
                mIsEditing = true;
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private ListView.OnItemLongClickListener mItemLongClickListener = new ListView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            setEditMode(true);
            // A long press enters edit mode and selects the pressed row in one step.
            mMarkListView.setItemChecked(position, true);
            mAdapter.notifyDataSetChanged();
            // Consumed, so no tap follows that would uncheck the row again.
            return true;
        }
    };

    private ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mIsEditing) {
                // Reads the current state from the row's own CheckBox, then flips both the box and
                // the list's checked state, so the two stay in step.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
                boolean wasChecked = checkBox.isChecked();
                checkBox.setChecked(!wasChecked);
                mMarkListView.setItemChecked(position, !wasChecked);
                mAdapter.notifyDataSetChanged();
            }
            else {
                // position indexes mChannels directly, so the adapter must show mChannels in the
                // same order. The multiple-choice list checked the row on this tap; opening leaves
                // it unchecked.
                mMarkListView.setItemChecked(position, false);
                start(ChannelDetailFragment.newInstance(mChannels.get(position)));
            }
        }
    };

    private View.OnClickListener mSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select-all toggles. When every row is already checked, it clears all rows and
            // relabels the button to offer select-all again; otherwise it checks all rows.
            // Example: 3 rows with 2 checked gives 2 != 3, so all 3 become checked and the label
            // offers deselect.
            if (mMarkListView.getCheckedItemCount() == mAdapter.getCount()) {
                selectAll(false);
                mSelectAllTextView.setText(R.string.string_all_choice);
            }
            else {
                selectAll(true);
                mSelectAllTextView.setText(R.string.string_no_choice);
            }
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    };

    /**
     * Walks positions 0 to getCount()-1. For each checked position, it unchecks it, removes that
     * channel through ChannelManager and clears its favorite flag. mChannels is replaced only by
     * refreshChannels after the loop, so every index stays valid while removing. Example: 4 rows
     * with 1 and 3 checked removes mChannels[1] and mChannels[3] and keeps 0 and 2 for the reload.
     */
    private View.OnClickListener mConfirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mMarkListView.isItemChecked(i)) {
                    mMarkListView.setItemChecked(i, false);
                    // Leaves edit mode on the first checked row; any later calls repeat the same
                    // state.
                    setEditMode(false);
                    mChannelManager.removeChannel(mChannels.get(i));
                    mChannels.get(i).setFavorite(false);
                }
            }
            refreshChannels();
        }
    };

    private View.OnClickListener mCancelDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    };

    /**
     * The single place that switches edit state. It sets the flag, the choice bar's visibility,
     * the adapter's mode and the edit button's label together.
     */
    private void setEditMode(boolean isEditing) {
        mIsEditing = isEditing;
        if (isEditing) {
            mChoiceLayout.setVisibility(View.VISIBLE);
            mAdapter.setEditMode(true);
            mEditTextView.setText(R.string.string_done);
        }
        else {
            mChoiceLayout.setVisibility(View.GONE);
            mAdapter.setEditMode(false);
            mEditTextView.setText(R.string.string_mark_edit);
        }
    }

    /**
     * Selecting checks every position one by one; deselecting clears all choices at once. Both
     * redraw the rows afterwards.
     */
    private void selectAll(boolean isSelected) {
        if (isSelected) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mMarkListView.setItemChecked(i, true);
            }
        }
        else {
            mMarkListView.clearChoices();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter and sets multiple-choice mode only when saved channels exist. With a null
     * or empty result, it hides the edit button and shows the empty layout instead, and mAdapter
     * keeps its previous value.
     */
    private void loadChannels() {
        mChannels = mChannelManager.getSavedChannels();
        if (mChannels != null && mChannels.size() != 0) {
            mAdapter = new ChannelMarkAdapter(mChannels, context);
            mAdapter.setEditMode(false);
            // Multiple-choice mode is what makes isItemChecked, getCheckedItemCount and
            // clearChoices track the selection that delete and select-all use.
            mMarkListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mMarkListView.setAdapter(mAdapter);
        }
        else {
            mEditTextView.setVisibility(View.INVISIBLE);
            mNoMarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With nothing checked, it shows a short toast and opens no dialog. Otherwise it inflates a
     * new dialog view, wires its cancel and confirm taps, and shows it.
     */
    private void showDeleteDialog() {
        if (mDialogBuilder == null) {
            mDialogBuilder = new AlertDialog.Builder(context);
        }

        int checkedCount = mMarkListView.getCheckedItemCount();
        if (checkedCount == 0) {
            Toast.makeText(context, "请先选择要删除的书签", Toast.LENGTH_SHORT).show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mark_delete,
                null);
        TextView cancelTextView = (TextView) view.findViewById(R.id.tv_mark_cancle);
        TextView confirmTextView = (TextView) view.findViewById(R.id.tv_mark_delete);

        cancelTextView.setOnClickListener(mCancelDeleteListener);
        confirmTextView.setOnClickListener(mConfirmDeleteListener);

        mDialogBuilder.setView(view);
        mDialog = mDialogBuilder.create();
        mDialog.show();
        // The window is sized after show(): 300 dp converted to pixels wide and wrap-content high,
        // with the rounded background drawable applied next.
        mDialog.getWindow().setLayout(DensityUtil.dip2px(300.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_mark_delete);
    }

    /**
     * Reloads saved channels into the adapter (made now when the first load had none) and shows the
     * edit button. An empty result hides the edit button and shows the empty layout.
     */
    private void refreshChannels() {
        mChannels = mChannelManager.getSavedChannels();
        if (mChannels != null && mChannels.size() != 0) {
            if (mAdapter == null) {
                // loadChannels fetches the list again and builds the adapter; setChannels below
                // then gives it the list read by this call.
                loadChannels();
            }
            mAdapter.setChannels(mChannels);
            mAdapter.notifyDataSetChanged();
            mEditTextView.setVisibility(View.VISIBLE);
            mNoMarkLayout.setVisibility(View.GONE);
        }
        else {
            // The list empties too, so deleted rows do not stay on screen.
            if (mAdapter != null) {
                mAdapter.setChannels(mChannels);
                mAdapter.notifyDataSetChanged();
            }
            mEditTextView.setVisibility(View.INVISIBLE);
            mNoMarkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        mBackImageView.setOnClickListener(mBackClickListener);
        mEditTextView.setOnClickListener(mEditClickListener);
        mSelectAllTextView.setOnClickListener(mSelectAllClickListener);
        mDeleteTextView.setOnClickListener(mDeleteClickListener);
        mMarkListView.setOnItemLongClickListener(mItemLongClickListener);
        mMarkListView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void initViews() {
        mChannelManager = ChannelManager.getInstance();
        mDbHelper = new ChannelDBHelper(context);
    }

    /**
     * Runs initViews before initData, so mChannelManager is set before loadChannels asks it for
     * saved channels.
     */
    @Override
    public void onPreCreate(Bundle bundle) {
        super.onPreCreate(bundle);
        initViews();
        initData();
    }

    @Override
    protected void initData() {
        loadChannels();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark;
    }

    /**
     * Back first leaves edit mode and clears the selection. Only a back press outside edit mode
     * pops the screen. Returning true marks the press as handled in both cases.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mIsEditing) {
            setEditMode(false);
            mMarkListView.clearChoices();
        }
        else {
            pop();
        }
        return true;
    }

    /**
     * Reloads the list each time the screen becomes visible, so bookmarks changed elsewhere
     * appear. From KitKat on, it also makes the status bar white with light mode.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        refreshChannels();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(), Color.WHITE);
        }
    }
}
