/*
 * Shows a comment dialog that can also carry images. onCreateView inflates the talk layout, raises
 * the keyboard, and fills a grid from the shared SelectedImages.paths list through
 * CommentImageAdapter. The send, choose-picture and cancel-image buttons each forward to the
 * ZhiboDialogListener set with setListener. They pass either the EditText or the image container
 * layout, so the caller does the actual work. The back key and taps above the bottom bar dismiss
 * the dialog.
 */
package com.tallario.dialogfragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.adapter.CommentImageAdapter;
import com.tallario.imageselector.data.SelectedImages;

import java.util.regex.Pattern;

/**
 * 带图片的评论输入框
 */
public class ZhiboDialog extends DialogFragment{
    private EditText editText;
    private ZhiboDialogListener listener;
    private View rootView;
    /**
     * imageGrid and adapter are public so outside code can reach the grid and its adapter; both
     * stay null until onCreateView has run.
     */
    public GridView imageGrid;
    private LinearLayout imageContainer;
    public CommentImageAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);

    }
    /**
     * Toggles rather than forces the soft keyboard, so the result depends on whether the keyboard
     * is already showing when this is called.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 去除enter各个符号
     */
    public String replaceLineBreaks(String input) {
        // Each tab, carriage return or newline becomes a single space, e.g. "x\ty" gives "x y";
        // null yields an empty string.
        return input != null ? Pattern.compile("\t|\r|\n").matcher(input)
                .replaceAll(" ") : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.nd_dialogfragment_transparent)));
        rootView = inflater.inflate(R.layout.view_talk,container);
        //弹键盘
        toggleKeyboard();

        imageContainer = (LinearLayout)rootView.findViewById(R.id.ll_small_imglayout);
        editText = (EditText) rootView.findViewById(R.id.ed_talk);
        imageGrid = (GridView) rootView.findViewById(R.id.noScrollgridview);
        ImageView cancelImgBtn = (ImageView)rootView.findViewById(R.id.iv_cancel_img);
        ImageView choosePicImgBtn = (ImageView)rootView.findViewById(R.id.iv_choose_pic);
        TextView sendTv = (TextView)rootView.findViewById(R.id.tv_published);

        // The adapter is handed the shared static SelectedImages.paths list and refreshed right
        // after it is attached to the grid.
        adapter = new CommentImageAdapter(SelectedImages.paths, getContext());
        imageGrid.setAdapter(adapter);
        adapter.refresh();
        editText.requestFocus();


        //返回键关闭对话框
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Back-key events of any action dismiss the dialog and are consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });


        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches on the root are consumed; a release whose y lies above the top of
                // sl_comm_bot dismisses, e.g. with that top at 600 a release at 200 closes and one
                // at 700 does not.
                int height = rootView.findViewById(R.id.sl_comm_bot).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });


        choosePicImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before any
                // of these three buttons can be tapped; the image container is passed so the
                // caller can change that row itself.
                listener.onChoosePic(v,ZhiboDialog.this,imageContainer);
            }
        });

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPublished(v,ZhiboDialog.this,editText);
            }
        });

        cancelImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancle(v,ZhiboDialog.this,imageContainer);
            }
        });


        return rootView;
    }

    public void setListener(ZhiboDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three buttons; each receives the clicked view and this dialog, plus the
     * EditText on publish or the image container layout for the two image buttons.
     */
    public interface ZhiboDialogListener {
        void onPublished(View v,DialogFragment dialogFragment,EditText editText);
        void onCancle(View v,DialogFragment dialogFragment,LinearLayout layout);
        void onChoosePic(View v,DialogFragment dialogFragment,LinearLayout linearLayout);
    }
}
