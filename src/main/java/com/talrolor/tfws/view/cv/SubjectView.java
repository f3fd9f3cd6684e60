/*
 * Shows the subject held in the app's global state as an answer panel, reads the user's answer
 * back, checks it, and saves it as a FulfilSubject record. initSubject must run each time the
 * subject changes. It clears the previous subject's widgets, loads options for choice and poll
 * subjects, lays out the widgets for the subject type, and then either restores a stored answer or
 * shows the scan/start prompt. saveAnswer reads the widgets into MyFulfilSubject, scores the
 * answer where the subject asks for it, and either saves and asks the listener for the next
 * subject or stops with an alert, toast or penalty. handleSysRec sends a result from the shared
 * system recorder either to the QR check or to the media slot that started the recording. State
 * shared with the rest of the app lives in myac's global object: the current subject, QR code,
 * recorder and video answer count.
 */
package com.talrolor.tfws.view.cv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.DBHelperUtils;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.model.FulfilSubject;
import com.talrolor.tfws.model.PunishInfo;
import com.talrolor.tfws.model.Subject;
import com.talrolor.tfws.model.SubjectFilter;
import com.talrolor.tfws.model.SubjectOption;
import com.talrolor.tfws.model.Task;
import com.talrolor.tfws.view.BaseActivity;
import com.talrolor.tfws.view.PlayingActivity;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A LinearLayout that inflates vl_subjectview into itself. Its context must be a PlayingActivity,
 * because the constructors and InitView cast it to both BaseActivity and PlayingActivity.
 */
public class SubjectView extends LinearLayout {
    private static final String TAG = "SubjectView";
    /**
     * myac and appcontext both come from the hosting BaseActivity's appContext field: the
     * constructor sets appcontext, InitView sets myac.
     */
    private AppContext myac;
    private RelativeLayout rl_mycontainer;
    private PlayingActivity pa;
    private RelativeLayout SubjectContainer;
    private LinearLayout SubjectOptionsView;
    private Button btn_submit;
    private TextView tv_SubjectTitle;
    private TextView tv_SubjectContent;
    private ImageButton btn_SubjectImage;
    private View sc_UV_Prompt;
    private Button sc_Btn_UVPrompt;
    private EditText sc_TV_Letter;
    /**
     * Vertical layout cursor in pixels. s_SubjectContentYPosition is the top margin of the next
     * widget myInitBySubject adds and moves down after each one. initSubject resets it to
     * s_YDefaultPosition, which is 0.
     */
    private int s_YDefaultPosition = 0;
    private int s_SubjectContentYPosition = 0;
    /**
     * s_YSpace is the gap between added widgets and s_YBottom is the space kept under the fill-in
     * field. InitValue sets both from dp amounts (15 and 48) through MyUtils.Dip2Px.
     */
    private int s_YSpace = 0;
    private int s_YBottom = 0;
    private LetterMatchView sc_LMV_Match;
    private ImageMatchView sc_IMV_Match;
    /**
     * Per-subject widget lists. initSubject replaces them with empty lists before each build, so
     * they only hold widgets of the current subject.
     */
    private ArrayList<MediaView> sc_MV_MediaAnswers = new ArrayList<MediaView>();
    /**
     * Each checkbox's tag holds its option ID. saveAnswer joins these IDs into the answer string,
     * and myInitByFulfilSubject parses them back to re-check boxes.
     */
    private ArrayList<CheckBox> sc_CBV_Options = new ArrayList<CheckBox>();

    /**
     * Answer record for the current subject. It is null while myInitBySubject runs inside
     * initSubject, and afterwards holds either the stored record or a fresh one for this user and
     * subject.
     */
    private FulfilSubject MyFulfilSubject;

    /**
     * Filled only for subject types 2 and 3. For other types it stays empty, so
     * optionCheckSingleSelect returns false for them.
     */
    private ArrayList<SubjectOption> MySubjectOptions = new ArrayList<SubjectOption>();

    private AppContext appcontext;

    RelativeLayout rl_inputbody;
    RelativeLayout rl_scanprompt;
    ImageView iv_hint;
    TextView tv_prompt;
    Button btn_scanqrcode;
    /**
     * Set to 1 while this view waits for a QR scan result from the system recorder. handleSysRec
     * clears it when it takes that result; while it is 0, recorder results go to the media slots.
     */
    private int IamRec = 0;

    public int getIamRec() {
        return IamRec;
    }

    public void setIamRec(int iamRec) {
        IamRec = iamRec;
    }

    /**
     * Both constructors run the same sequence: inflate, then InitView, InitValue, InitListener.
     * InitView needs the inflated children, and InitListener needs the buttons InitView looked up.
     */
    public SubjectView(Context context) {
        super(context);
        appcontext = ((BaseActivity) this.getContext()).appContext;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(infService);

        // Inflating with attachToRoot true adds the layout's children to this view, which is why
        // findViewById on this view finds them in InitView.
        li.inflate(R.layout.vl_subjectview, this, true);
        InitView();
        InitValue();
        InitListener();
    }

    /**
     * Same setup as the one-argument constructor, used when the view is created from XML with
     * attributes.
     */
    public SubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appcontext = ((BaseActivity) this.getContext()).appContext;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(infService);

        li.inflate(R.layout.vl_subjectview, this, true);
        InitView();
        InitValue();
        InitListener();
    }

    /**
     * Callbacks to the host. startNewSubject runs after a save, or after an incomplete answer that
     * was not blocked. popupPunishInfo runs when a wrong answer carries a pause time. saveAnswer
     * passes on the filter and click flag it received.
     */
    public static interface ThisListener extends EventListener {
        public void startNewSubject(SubjectView pV, SubjectFilter pSubjectFilter);

        public void popupPunishInfo(SubjectView pV, SubjectFilter pSubjectFilter, boolean ifClick);
    }

    /**
     * May be null. saveAnswer checks it before each call, so without a listener an answer is still
     * saved but nothing moves on.
     */
    public ThisListener MyThisListener;

    public void setThisListener(ThisListener pListener) {
        this.MyThisListener = pListener;
    }

    public final ThisListener getThisListener() {
        return MyThisListener;
    }

    /**
     * Looks up the fixed children of the inflated layout. It then applies the English title,
     * submit image and hint image when the language is "en", and the default set for any other
     * language code.
     */
    private void InitView() {
        myac = ((BaseActivity) getContext()).appContext;
        pa = (PlayingActivity) getContext();
        rl_mycontainer = (RelativeLayout) findViewById(R.id.rl_vl_subjectview_mycontainer);
        SubjectContainer = (RelativeLayout) findViewById(R.id.rl_vl_subjectview_container);
        // The options list is found inside SubjectContainer because initSubject clears that
        // container and re-adds this same list as its first child.
        SubjectOptionsView = (LinearLayout) SubjectContainer.findViewById(R.id.rl_vl_subjectview_options);
        btn_submit = (Button) findViewById(R.id.btn_vl_subjectview_submit);
        tv_SubjectTitle = (TextView) findViewById(R.id.tv_vl_subjectview_SubjectTitle);
        tv_SubjectContent = (TextView) findViewById(R.id.tv_vl_subjectview_content);
        btn_SubjectImage = (ImageButton) findViewById(R.id.btn_vl_subjectview_subjectimage);
        rl_scanprompt = (RelativeLayout) findViewById(R.id.rl_vl_subjectview_scanprompt);
        iv_hint = (ImageView) findViewById(R.id.iv_vl_subjectview_hint);
        tv_prompt = (TextView) findViewById(R.id.tv_vl_subjectview_prompt);
        btn_scanqrcode = (Button) findViewById(R.id.btn_vl_subjectview_scanqrcod);
        rl_inputbody = (RelativeLayout) findViewById(R.id.rl_vl_subjectview_inputbody);

        if (appcontext.getLanguage().equals("en")) {
            tv_SubjectTitle.setText(R.string.T_SubjectTitle_en);
            btn_submit.setBackgroundResource(R.drawable.sl_btn_savego_en);
            iv_hint.setImageResource(R.drawable.img_hint_en);
        } else {
            tv_SubjectTitle.setText(R.string.T_SubjectTitle);
            btn_submit.setBackgroundResource(R.drawable.sl_btn_savego);
            iv_hint.setImageResource(R.drawable.img_hint);
        }
    }

    private void InitValue() {
        s_YDefaultPosition = 0;
        s_SubjectContentYPosition = s_YDefaultPosition;
        s_YBottom = MyUtils.Dip2Px(getContext(), 48);

        s_YSpace = MyUtils.Dip2Px(getContext(), 15);
    }

    /**
     * Wires the three fixed buttons. The widgets created per subject get their listeners in
     * myInitBySubject.
     */
    private void InitListener() {
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The submit button always saves with filter type 3 and the current subject ID.
                // Type 3 is the only filter type for which saveAnswer shows an alert on an
                // incomplete answer; for other types it skips the save silently.
                SubjectFilter sf = new SubjectFilter();
                sf.setSType(3);
                sf.setSubjectID(myac.getMyAppGlobal().getMySubject().getID());
                saveAnswer(sf, true);
            }
        });

        btn_SubjectImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full image only when the subject names one and its local file
                // (category 3 in getLocalFilePath) exists; otherwise the tap does nothing.
                if (!StringUtils.isEmpty(myac.getMyAppGlobal().getMySubject().getContentImage())) {
                    String str_imagepath = MyUtils.getLocalFilePath(3, myac.getMyAppGlobal().getMySubject()
                            .getContentImage(), true);
                    if (MyUtils.checkFileExists(str_imagepath)) {
                        PlayingActivity pa = (PlayingActivity) getContext();
                        pa.showMyImagePW(pa.findViewById(R.id.rl_al_playing), str_imagepath);
                    }
                }
            }
        });

        btn_scanqrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task is fetched again on each tap. With IFQRCode 1 the scanner opens.
                // Otherwise the task ID is stored as the QR code and the prompt is hidden.
                Task t = DBHelperUtils.getTask(AppContext.DB_HELPER, myac.getMyAppGlobal().getMySubject()
                        .getTaskID());
                if (t.getIFQRCode() == 1) {
                    // 扫描二维码打开
                    qrcScanQRCode();
                } else {
                    // 直接开始
                    qrcStartSubject();
                }

            }
        });
    }

    /**
     * Builds the widgets for the current subject type under the subject text, placing each one in
     * SubjectContainer with explicit margins and moving s_SubjectContentYPosition down. It reads
     * rl_mycontainer's width and height, so it has to run after layout; before that, getWidth and
     * getHeight return 0.
     */
    private void myInitBySubject() {
        int i_200 = MyUtils.Dip2Px(getContext(), 200);
        int i_150 = MyUtils.Dip2Px(getContext(), 150);
        // i_100 is both the label width and the x position where input fields start; i_30 is the
        // label height.
        int i_100 = MyUtils.Dip2Px(getContext(), 100);
        int i_30 = MyUtils.Dip2Px(getContext(), 30);
        int i_50 = MyUtils.Dip2Px(getContext(), 50);
        int i_40 = MyUtils.Dip2Px(getContext(), 40);
        int i_55 = MyUtils.Dip2Px(getContext(), 55);

        float temp_TextSize = this.getResources().getDimension(R.dimen.text_size_24);
        String s_option;
        String s_answertitle;
        String s_colon;
        // Labels are picked by language. s_answertitle is only used for type 4, while type 1 reads
        // the same string resources again inline.
        if (appcontext.getLanguage().equals("en")) {
            s_option = this.getResources().getString(R.string.T_Options_en);
            s_answertitle = this.getContext().getResources().getString(R.string.T_AnswerTitle_en);
            s_colon = this.getResources().getString(R.string.T_Colon_en);
        } else {
            s_option = this.getResources().getString(R.string.T_Options);
            s_answertitle = this.getContext().getResources().getString(R.string.T_AnswerTitle);
            s_colon = this.getResources().getString(R.string.T_Colon);
        }
        // The first widget starts one gap below the default top, at 0 + s_YSpace.
        s_SubjectContentYPosition += s_YSpace;
        int i_titlecontainerheight = MyUtils.Dip2Px(getContext(), 120);
        int lv_paddingleft = MyUtils.Dip2Px(getContext(), 28);
        int lv_paddingright = MyUtils.Dip2Px(getContext(), 18);
        Task t = DBHelperUtils.getTask(AppContext.DB_HELPER, myac.getMyAppGlobal().getMySubject().getTaskID());
        tv_SubjectContent.setText(myac.getMyAppGlobal().getMySubject().getContent());
        // For tasks without a QR code the scan prompt is hidden at once. For QR tasks it stays
        // until initSubject finds a stored answer or qrcCheckScan decides.
        if (t.getIFQRCode() != 1) { // 无需扫描二维码时隐藏扫描提示
            qrcRemoveUVQRCodeScan();
        }
        // 显示题目图片
        if (!StringUtils.isEmptyWithNull(myac.getMyAppGlobal().getMySubject().getContentImage())) {
            btn_SubjectImage.setVisibility(View.VISIBLE);
            String str_imagepath = MyUtils.getLocalFilePath(3, myac.getMyAppGlobal().getMySubject().getContentImage(),
                    true);
            if (MyUtils.checkFileExists(str_imagepath)) {
                // The thumbnail is sized to the button's current width and height, so this too
                // relies on the button having been laid out.
                Bitmap bp = MyUtils.getImageThumbnail(str_imagepath, btn_SubjectImage.getWidth(),
                        btn_SubjectImage.getHeight());
                btn_SubjectImage.setImageBitmap(bp);
            }
        } else {
            btn_SubjectImage.setVisibility(View.GONE);
        }
        // Type 1 (fill-in): an answer label at the left padding and a top-aligned EditText filling
        // the rest of the container.
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 1) { // 填空题
            // 添加标题“答案”+：
            TextView tv_answertitle = new TextView(getContext());
            int w_answertitle = i_100;
            int h_answertitle = i_30;
            int x_answertitle = lv_paddingleft;
            int y_answertitle = s_SubjectContentYPosition;
            RelativeLayout.LayoutParams lp_answertitle = new RelativeLayout.LayoutParams(w_answertitle, h_answertitle);
            lp_answertitle.setMargins(x_answertitle, y_answertitle, 0, 0);
            tv_answertitle.setLayoutParams(lp_answertitle);
            tv_answertitle.setTextSize(24);
            tv_answertitle.setTextColor(getContext().getResources().getColor(R.color.text2));
            if (appcontext.getLanguage().equals("en")) {
                tv_answertitle.setText((getContext().getResources().getString(R.string.T_AnswerTitle_en)) + s_colon);
            } else {
                tv_answertitle.setText((getContext().getResources().getString(R.string.T_AnswerTitle)) + s_colon);
            }
            this.SubjectContainer.addView(tv_answertitle);
            // 添加输入框
            sc_TV_Letter = new EditText(getContext());
            // Example at density 1 with a 1000×700 px container and the cursor at 15: width = 1000
            // − 100 − 18 = 882 and height = 700 − 120 − 15 − 48 = 517. The field is then moved 30
            // px right and made 30 px narrower, so it spans x 130 to 982, ending at the right
            // padding.
            int w_et_letter = rl_mycontainer.getWidth() - i_100 - lv_paddingright;
            int h_et_letter = rl_mycontainer.getHeight() - i_titlecontainerheight - s_SubjectContentYPosition
                    - s_YBottom;
            int x_et_letter = i_100;
            int y_et_letter = s_SubjectContentYPosition;
            RelativeLayout.LayoutParams lp_et_letter = new RelativeLayout.LayoutParams(w_et_letter - 30, h_et_letter);
            lp_et_letter.setMargins(x_et_letter + 30, y_et_letter, 0, 0);
            sc_TV_Letter.setLayoutParams(lp_et_letter);
            // When the field loses focus, the activity hides the soft keyboard.
            sc_TV_Letter.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        pa.hideSoftInput(v);
                    }
                }
            });
            sc_TV_Letter.setTextSize(24);
            sc_TV_Letter.setGravity(Gravity.TOP);
            this.SubjectContainer.addView(sc_TV_Letter);
            // The cursor moves past the field plus one gap.
            s_SubjectContentYPosition = s_SubjectContentYPosition + h_et_letter + s_YSpace;
        }

        // Types 2 (choice) and 3 (poll): a label, then one inflated vl_checkbox row per option.
        // The rows are stacked by SubjectOptionsView instead of being placed by margins.
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2
                || myac.getMyAppGlobal().getMySubject().getSubjectType() == 3) {
            // 添加标题“选项”+：
            TextView tv_optiontitle = new TextView(getContext());
            int w_optiontitle = i_100;
            int h_optiontitle = i_30;
            int x_optiontitle = lv_paddingleft;
            int y_optiontitle = s_SubjectContentYPosition;
            RelativeLayout.LayoutParams lp_optiontitle = new RelativeLayout.LayoutParams(w_optiontitle, h_optiontitle);
            lp_optiontitle.setMargins(x_optiontitle, y_optiontitle, 0, 0);
            tv_optiontitle.setLayoutParams(lp_optiontitle);
            tv_optiontitle.setTextSize(24);
            tv_optiontitle.setTextColor(getResources().getColor(R.color.text2));
            tv_optiontitle.setText((s_option) + s_colon);
            this.SubjectContainer.addView(tv_optiontitle);
            s_SubjectContentYPosition += s_YSpace;
            if (MySubjectOptions != null && MySubjectOptions.size() > 0) {
                // 判断是否是单项选择题
                boolean ifsingleselect = optionCheckSingleSelect();
                // 循环添加选项
                for (int i = 0; i < MySubjectOptions.size(); i++) {
                    SubjectOption item_so = MySubjectOptions.get(i);

                    // Each row is inflated without a parent and added to SubjectOptionsView at the
                    // end of the loop.
                    View v_checkbox = pa.getLayoutInflater().inflate(R.layout.vl_checkbox, null); // 从xml中得到view
                    CheckBox cb_option = (CheckBox) v_checkbox.findViewById(R.id.cb_vl_checkbox_cr);
                    cb_option.setChecked(false);
                    // The option ID goes into the tags of the checkbox, the text and the image
                    // button, so each click handler finds its option without keeping the loop
                    // index.
                    cb_option.setTag(item_so.getID());
                    // With exactly one right option the box uses radio styling and optionClick
                    // keeps a single box checked. Otherwise it uses checkbox styling and allows
                    // several. Polls follow the same rule from their own IFRightOption flags.
                    if (ifsingleselect) {
                        cb_option.setBackgroundResource(R.drawable.sl_cb_radio);
                    } else {
                        cb_option.setBackgroundResource(R.drawable.sl_cb_checkbox);
                    }

                    TextView tv_optioncontent = (TextView) v_checkbox.findViewById(R.id.tv_vl_checkbox_info);
                    tv_optioncontent.setTag(item_so.getID());
                    tv_optioncontent.setTextColor(getContext().getResources().getColor(R.color.text1));
                    cb_option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionClick(v);
                        }
                    });
                    final CheckBox f_cb_option = cb_option;
                    // Tapping the text toggles the box by hand and then runs the same optionClick
                    // step, because setChecked does not fire the box's click listener.
                    tv_optioncontent.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (f_cb_option.isChecked()) {
                                f_cb_option.setChecked(false);
                            } else {
                                f_cb_option.setChecked(true);
                            }
                            optionClick(f_cb_option);

                        }
                    });
                    ImageButton ibtn_viewimage = (ImageButton) v_checkbox.findViewById(R.id.btn_vl_checkbox_viewimg);
                    // An option image is shown at the row start. Tapping it opens the larger popup
                    // through btnSOImageClick, which finds the option again by tag.
                    if (!StringUtils.isEmptyWithNull(item_so.getOptionImage())) {
                        ibtn_viewimage.setVisibility(View.VISIBLE);
                        String str_soimagepath = MyUtils.getLocalFilePath(3, item_so.getOptionImage(), true);
                        if (MyUtils.checkFileExists(str_soimagepath)) {
                            Bitmap bp_so = MyUtils.getLocalBitmap(str_soimagepath);
                            ibtn_viewimage.setScaleType(ImageView.ScaleType.FIT_START);
                            ibtn_viewimage.setImageBitmap(bp_so);
                        }
                        ibtn_viewimage.setTag(item_so.getID());
                        ibtn_viewimage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                btnSOImageClick(v);
                            }

                        });
                    } else {
                        ibtn_viewimage.setVisibility(View.GONE);
                    }

                    tv_optioncontent.setText(item_so.getOptionContent());
                    SubjectOptionsView.addView(v_checkbox);
                    Log.i("SubjectContainer", "getChildCount:" + SubjectOptionsView.getChildCount());
                    sc_CBV_Options.add(cb_option);
                }
                // Top padding of 54 is in raw pixels, not converted from dp.
                SubjectOptionsView.setPadding(0, 54, 0, 0);
            }
        }

        // Type 4 (media): an answer label, a text field that may be hidden, then a row of
        // MediaView slots, AnswerNum of them.
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 4) {
            // 添加标题“答案”+：
            TextView tv_answertitle = new TextView(getContext());
            int w_answertitle = i_100;
            int h_answertitle = i_30;
            int x_answertitle = lv_paddingleft;
            int y_answertitle = s_SubjectContentYPosition;
            RelativeLayout.LayoutParams lp_answertitle = new RelativeLayout.LayoutParams(w_answertitle, h_answertitle);
            lp_answertitle.setMargins(x_answertitle, y_answertitle, 0, 0);
            tv_answertitle.setLayoutParams(lp_answertitle);
            tv_answertitle.setTextSize(24);
            tv_answertitle.setTextColor(myac.getResources().getColor(R.color.text2));
            tv_answertitle.setText((s_answertitle) + s_colon);
            this.SubjectContainer.addView(tv_answertitle);
            // 添加输入框
            sc_TV_Letter = new EditText(getContext());
            sc_TV_Letter.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        pa.hideSoftInput(v);
                    }
                }
            });
            // When text is required the field is 50dp tall and visible. Otherwise it is still
            // added, with height 0 and GONE, so saveAnswer and myInitByFulfilSubject can always
            // use sc_TV_Letter for this type.
            if (myac.getMyAppGlobal().getMySubject().getIFMustText() == 1) {
                // Unlike the type 1 field, this width also subtracts the label's left padding.
                int w_tv_letter = rl_mycontainer.getWidth() - i_100 - x_answertitle - lv_paddingright;
                int h_tv_letter = i_50;
                int x_tv_letter = i_100;
                int y_tv_letter = s_SubjectContentYPosition;
                RelativeLayout.LayoutParams lp_tvletter = new RelativeLayout.LayoutParams(w_tv_letter - 30, h_tv_letter);
                lp_tvletter.setMargins(x_tv_letter + 30, y_tv_letter, 0, 0);
                sc_TV_Letter.setLayoutParams(lp_tvletter);
                sc_TV_Letter.setTextSize(24);
                sc_TV_Letter.setGravity(Gravity.TOP);
                this.SubjectContainer.addView(sc_TV_Letter);
                s_SubjectContentYPosition = s_SubjectContentYPosition + h_tv_letter + s_YSpace;
                sc_TV_Letter.setVisibility(View.VISIBLE);
            } else {
                int w_tv_letter = rl_mycontainer.getWidth() - i_100 - x_answertitle - lv_paddingright;
                int h_tv_letter = 0;
                int x_tv_letter = i_100;
                int y_tv_letter = s_SubjectContentYPosition;
                RelativeLayout.LayoutParams lp_tvletter = new RelativeLayout.LayoutParams(w_tv_letter - 30, h_tv_letter);
                lp_tvletter.setMargins(x_tv_letter + 30, y_tv_letter, 0, 0);
                sc_TV_Letter.setLayoutParams(lp_tvletter);
                sc_TV_Letter.setTextSize(24);
                sc_TV_Letter.setGravity(Gravity.TOP);
                this.SubjectContainer.addView(sc_TV_Letter);
                s_SubjectContentYPosition += s_YSpace;
                sc_TV_Letter.setVisibility(View.GONE);
            }

            // The slot count falls back to 3 when AnswerNum is 0 or negative.
            int answernumber = 3;
            if (myac.getMyAppGlobal().getMySubject().getAnswerNum() > 0) {
                answernumber = myac.getMyAppGlobal().getMySubject().getAnswerNum();
            }
            int w_mv = MyUtils.Dip2Px(getContext(), 270);
            int h_mv = MyUtils.Dip2Px(getContext(), 294);
            int y_mv = s_SubjectContentYPosition;
            MediaView mv;
            int x_mv;
            // The gaps assume three 270dp slots: four equal gaps share the width left over. At
            // density 1 with a 1000 px container, gap = (1000 − 810) / 4 = 47, so slot i starts at
            // 47·(i+1) + 270·i, giving 47, 364 and 681.
            int mv_wspace = ((this.rl_mycontainer.getWidth() - w_mv * 3)) / 4;
            for (int i = 0; i < answernumber; i++) {
                mv = new MediaView(getContext());
                // Order indexes start at 1 and map to the Answer1..3 fields of FulfilSubject in
                // saveAnswer, resetAnswerModeHandler and myInitByFulfilSubject.
                mv.setOrderIndex(i + 1);
                x_mv = mv_wspace * (i + 1) + i * w_mv;
                RelativeLayout.LayoutParams lp_mv = new RelativeLayout.LayoutParams(w_mv, h_mv);
                lp_mv.setMargins(x_mv, y_mv, 0, 0);
                mv.setLayoutParams(lp_mv);
                mv.setMyParent(this);
                this.SubjectContainer.addView(mv);
                sc_MV_MediaAnswers.add(mv);
                // 切换模式
                if (myac.getMyAppGlobal().getMySubject().getAnswerMode() == 7
                        || myac.getMyAppGlobal().getMySubject().getAnswerMode() == 0) { // 全开
                    // A stored answer mode of 7 or 0 (all open) starts the slot in mode 4. Any
                    // other mode is passed through unchanged.
                    mv.changeAnswerMode(4, false);
                } else {
                    mv.changeAnswerMode(myac.getMyAppGlobal().getMySubject().getAnswerMode(), false);
                }

                // Each slot reports a mode reset back here so the answer record can be updated to
                // match.
                mv.setThisListener(new MediaView.ThisListener() {
                    @Override
                    public void resetAnswerMode(MediaView pMediaView) {
                        resetAnswerModeHandler(pMediaView);
                    }
                });
            }
            // The cursor moves a fixed 330dp, a little more than the 294dp slot height, plus one
            // gap.
            s_SubjectContentYPosition = s_SubjectContentYPosition + MyUtils.Dip2Px(getContext(), 330) + s_YSpace;
        }
        // Type 5: an ImageMatchView across the padded width, 516dp tall, placed 3 px from the top
        // instead of at the cursor.
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 5) {
            sc_IMV_Match = new ImageMatchView(getContext());
            int w_imgmatch = this.rl_mycontainer.getWidth() - lv_paddingleft - lv_paddingright;
            int h_imgmatch = MyUtils.Dip2Px(getContext(), 516);
            int x_imgmatch = lv_paddingleft;
            int y_imgmatch = 3;
            RelativeLayout.LayoutParams lp_imgmatch = new RelativeLayout.LayoutParams(w_imgmatch, h_imgmatch);
            lp_imgmatch.setMargins(x_imgmatch, y_imgmatch, 0, 0);
            sc_IMV_Match.setLayoutParams(lp_imgmatch);
            SubjectContainer.addView(sc_IMV_Match);
        }
        // Type 6: a LetterMatchView at the cursor, with the height it reports through
        // getConHeight.
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 6) {
            sc_LMV_Match = new LetterMatchView(getContext());
            int w_lmv = this.rl_mycontainer.getWidth() - lv_paddingleft - lv_paddingright;
            int h_lmv = sc_LMV_Match.getConHeight();
            int x_lmv = lv_paddingleft;
            int y_lmv = s_SubjectContentYPosition;
            RelativeLayout.LayoutParams lp_lmvmatch = new RelativeLayout.LayoutParams(w_lmv, h_lmv);
            lp_lmvmatch.setMargins(x_lmv, y_lmv, 0, 0);
            sc_LMV_Match.setLayoutParams(lp_lmvmatch);
            SubjectContainer.addView(sc_LMV_Match);
        }
    }

    /**
     * Called when a media slot resets its answer mode. If that slot already held an answer, the
     * record is marked as stored so the change is written to the database. A record still new and
     * unsaved is only changed in memory. Order indexes outside 1 to 3 count as having no answer.
     * A stored answer also leaves MAnswer, so the record lists only the answers still shown.
     */
    private void resetAnswerModeHandler(MediaView pMediaView) {
        String temp_answer = "";
        switch (pMediaView.getOrderIndex()) {
        case 1:
            temp_answer = MyFulfilSubject.getAD_M_Answer1();
            break;
        case 2:
            temp_answer = MyFulfilSubject.getAD_M_Answer2();
            break;
        case 3:
            temp_answer = MyFulfilSubject.getAD_M_Answer3();
            break;
        }

        if (!StringUtils.isEmptyWithNull(temp_answer)) {
            MyFulfilSubject.setAD_NewNotInDB(false);
            // The slot still has the stored answer's mode: it tells before it changes.
            String str_manswer = "";
            // MAnswer is a ";"-joined list of "mode,answer" entries, as saveAnswer builds it. For
            // example, "4,a.jpg;5,b.mp4" with the slot entry "5,b.mp4" becomes "4,a.jpg". Every
            // equal entry is dropped, not only the first.
            for (String item : MyFulfilSubject.getMAnswer().split(";")) {
                if (!item.equals(pMediaView.getAnswerMode() + "," + temp_answer)) {
                    str_manswer += (StringUtils.isEmpty(str_manswer) ? "" : ";") + item;
                }
            }
            MyFulfilSubject.setMAnswer(str_manswer);
        }

        // resetMAnswerMode runs in every case, after the MAnswer filter, with the slot's current
        // mode and index.
        MyFulfilSubject.resetMAnswerMode(pMediaView.getAnswerMode(), pMediaView.getOrderIndex());
        System.out.println("isAD_NewNotInDB:" + MyFulfilSubject.isAD_NewNotInDB());

        if (MyFulfilSubject.isAD_NewNotInDB() == false) {
            DBHelperUtils.updateFulfilSubject(AppContext.DB_HELPER, MyFulfilSubject);
        }
    }

    /**
     * Finds the option whose ID equals the button's tag and shows its image in the activity's
     * popup if the local file exists. It returns at the first ID match whatever the outcome, and
     * does nothing when no option matches.
     */
    private void btnSOImageClick(View pV) {
        ImageButton btn_soimgv = (ImageButton) pV;
        if (MySubjectOptions != null && MySubjectOptions.size() > 0) {
            for (int i = 0; i < MySubjectOptions.size(); i++) {
                if (MySubjectOptions.get(i).getID() == Integer.parseInt(btn_soimgv.getTag().toString()))
                    if (!StringUtils.isEmpty(MySubjectOptions.get(i).getOptionImage())) {
                        String str_imagepath = MyUtils.getLocalFilePath(3, MySubjectOptions.get(i).getOptionImage(),
                                true);
                        if (MyUtils.checkFileExists(str_imagepath)) {
                            pa.showMyImagePW(pa.findViewById(R.id.rl_al_playing), str_imagepath);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
            }
        }
    }

    private void optionChangedState(CompoundButton buttonView, boolean isChecked) {
        UIHelper.ToastMessage(pa, String.valueOf(isChecked));
        // 判断是否是单项选择题
        boolean ifsingleselect = optionCheckSingleSelect();
        if (ifsingleselect) {
            int soid = Integer.parseInt(buttonView.getTag().toString());
            for (int i = 0; i < sc_CBV_Options.size(); i++) {
                int soiditem = Integer.parseInt(sc_CBV_Options.get(i).getTag().toString());
                if (soiditem != soid) {
                    sc_CBV_Options.get(i).setChecked(false);
                }
            }
        }
    }

    /**
     * For single-select subjects, unchecks every box whose tag differs from the clicked one. The
     * clicked box keeps the state the click gave it, so tapping a checked radio clears it and
     * leaves none selected.
     */
    private void optionClick(View pV) {
        CheckBox cb_option = (CheckBox) pV;
        // 判断是否是单项选择题
        boolean ifsingleselect = optionCheckSingleSelect();
        if (ifsingleselect) {
            int soid = Integer.parseInt(cb_option.getTag().toString());
            for (int i = 0; i < sc_CBV_Options.size(); i++) {
                int soiditem = Integer.parseInt(sc_CBV_Options.get(i).getTag().toString());
                if (soiditem != soid) {
                    sc_CBV_Options.get(i).setChecked(false);
                }
            }
        }
    }

    /**
     * Returns true only when exactly one option has IFRightOption 1: flags 0,1,0 give true, while
     * 1,1,0 or all 0 give false. It recounts MySubjectOptions on every call.
     */
    private boolean optionCheckSingleSelect() {
        boolean temp = false;
        int rightnumber = 0;
        if (MySubjectOptions != null && MySubjectOptions.size() > 0) {
            for (int i = 0; i < MySubjectOptions.size(); i++) {
                if (MySubjectOptions.get(i).getIFRightOption() == 1)
                    rightnumber++;
            }
        }

        if (rightnumber == 1) {
            temp = true;
        }
        return temp;

    }

    /**
     * Runs for a subject with no stored answer. It first hides the prompt. If the QR code already
     * in global state passes qrcChecking for this task, answering can start right away. Otherwise
     * it shows the task's prompt text with a scan or start button and hides the input body.
     */
    private void qrcCheckScan() {
        qrcRemoveUVQRCodeScan();

        Task t = DBHelperUtils.getTask(AppContext.DB_HELPER, myac.getMyAppGlobal().getMySubject().getTaskID());
        boolean ifok = qrcChecking(t, myac.getMyAppGlobal().getMyQRCode());

        if (!ifok) {
            // 设置提示
            if (t != null && !StringUtils.isEmpty(t.getPrompt()))
                tv_prompt.setText(t.getPrompt());
            else
                tv_prompt.setText("");
            // 分情况讨论
            if (t.getIFQRCode() == 1) { // 需要扫描二维码
                // QR tasks get the scan button image and other tasks the answer/start image, each
                // in the English or default version.
                if (appcontext.getLanguage().equals("en")) {
                    btn_scanqrcode.setBackgroundResource(R.drawable.sl_btnqrcode_en);
                } else {
                    btn_scanqrcode.setBackgroundResource(R.drawable.sl_btnqrcode);
                }
            } else {
                if (appcontext.getLanguage().equals("en")) {
                    btn_scanqrcode.setBackgroundResource(R.drawable.sl_btnans_en);
                } else {
                    btn_scanqrcode.setBackgroundResource(R.drawable.sl_btnans);
                }
            }
            // 显示扫描提示
            rl_scanprompt.setVisibility(View.VISIBLE);
            rl_inputbody.setVisibility(View.GONE);
        }
    }

    /**
     * For QR tasks the code must equal the task's QRCodeValue, with both non-empty. For other
     * tasks it must equal the task ID as text, which qrcStartSubject stores. For example, task 12
     * without QR passes with "12" and fails with "" or "13".
     */
    private boolean qrcChecking(Task pTask, String pQRCode) {
        boolean ifok = false;
        if (pTask.getIFQRCode() == 1) { // 需要扫描二维码
            if (!StringUtils.isEmpty(pTask.getQRCodeValue()) && !StringUtils.isEmpty(pQRCode)) {
                if (pTask.getQRCodeValue().equals(pQRCode)) {
                    ifok = true;
                }
            }
        } else {
            // 任务ID 判断是否一致
            if (!StringUtils.isEmpty(pQRCode) && pQRCode.equals(String.valueOf(pTask.getID()))) {
                ifok = true;
            }
        }
        return ifok;
    }

    /**
     * Only rl_scanprompt is checked for null; tv_prompt and rl_inputbody come from the same
     * InitView lookup.
     */
    private void qrcRemoveUVQRCodeScan() {
        if (rl_scanprompt != null) {
            tv_prompt.setText("");
            rl_scanprompt.setVisibility(View.GONE);
            rl_inputbody.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the task as started by storing its ID as the global QR code. qrcChecking accepts that
     * for non-QR tasks, so later subjects of the same task skip the prompt while the value stays.
     */
    private void qrcStartSubject() {
        Task t = DBHelperUtils.getTask(AppContext.DB_HELPER, myac.getMyAppGlobal().getMySubject().getTaskID());
        myac.getMyAppGlobal().setMyQRCode(String.valueOf(t.getID()));
        qrcRemoveUVQRCodeScan();
    }

    /**
     * Sets IamRec so handleSysRec treats the next recorder result as a scan. It then primes the
     * shared recorder with media type 1, answer mode 100 and an empty answer and path before
     * opening it.
     */
    private void qrcScanQRCode() {
        IamRec = 1;
        // 扫描结果由 handleSysRec 处理
        myac.getMyAppGlobal().getMySysRec().setMediaRec(1);
        myac.getMyAppGlobal().getMySysRec().setAnswerMode(100); // 扫码
        myac.getMyAppGlobal().getMySysRec().setAnswer("");
        myac.getMyAppGlobal().getMySysRec().setFilePath("");
        UIHelper.showSysRec(pa);
    }

    /**
     * Compares the record's answer with the subject's answer key by type. It returns false for any
     * other type and when there is no key or no answer. Type 1: the trimmed text equals any
     * non-null SA1..SA3, also trimmed. Type 2: the answer IDs must be exactly the right options.
     * Types 5 and 6: every pair must have equal sides.
     */
    private boolean checkAnswerISRight() {
        boolean temp = false;
        // 填空题
        Subject s_current = myac.getMyAppGlobal().getMySubject();
        if (s_current.getSubjectType() == 1) {
            if (!StringUtils.isEmptyWithNull(s_current.getSA1()) || !StringUtils.isEmptyWithNull(s_current.getSA2())
                    || !StringUtils.isEmptyWithNull(s_current.getSA3())) {
                // equals is case-sensitive: " Paris " matches "Paris" after trimming, but "paris"
                // does not.
                if (s_current.getSA1() != null
                        && s_current.getSA1().trim().equals(this.MyFulfilSubject.getLetterAnswer().trim())) {
                    return true;
                }
                if (s_current.getSA2() != null
                        && s_current.getSA2().trim().equals(this.MyFulfilSubject.getLetterAnswer().trim())) {
                    return true;
                }
                if (s_current.getSA3() != null
                        && s_current.getSA3().trim().equals(this.MyFulfilSubject.getLetterAnswer().trim())) {
                    return true;
                }
            }
        }
        // 多项选择
        if (s_current.getSubjectType() == 2) {
            if (!StringUtils.isEmptyWithNull(this.MyFulfilSubject.getMCAnswer())) {
                // 获取全部选项
                ArrayList<SubjectOption> arr_so = DBHelperUtils.getSubjectOptions(myac.getHelper(),
                        s_current.getID());
                ArrayList<SubjectOption> arr_so_right = new ArrayList<SubjectOption>();
                for (int i = 0; i < arr_so.size(); i++) {
                    SubjectOption item_so = arr_so.get(i);
                    if (item_so.getIFRightOption() == 1) {
                        arr_so_right.add(item_so);
                    }
                }
                // 判断是否和填写的一致
                if (arr_so_right.size() > 0) {
                    // Example: right options 4 and 9 pass with "9,4". "4" fails the count check,
                    // "4,7" fails because 9 is not found, and "4,4" also fails on 9.
                    String[] arr_mcanswers = this.MyFulfilSubject.getMCAnswer().split(",");
                    if (arr_mcanswers != null && arr_mcanswers.length > 0) {
                        if (arr_so_right.size() == arr_mcanswers.length) {
                            for (int i = 0; i < arr_so_right.size(); i++) {
                                boolean iffound = false;
                                SubjectOption item_so = arr_so_right.get(i);
                                for (int j = 0; j < arr_mcanswers.length; j++) {
                                    // An entry that is not a whole number makes parseInt throw
                                    // NumberFormatException.
                                    int id_answer = Integer.parseInt(arr_mcanswers[j].toString());
                                    if (item_so.getID() == id_answer) {
                                        iffound = true;
                                        break;
                                    }
                                }
                                if (iffound == false) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    }
                }

            }
        }
        if (s_current.getSubjectType() == 5 || s_current.getSubjectType() == 6) {
            if (!StringUtils.isEmptyWithNull(this.MyFulfilSubject.getMatchAnswer())) {
                boolean ifmatchright = true;
                // The match answer is read as ";"-separated "left,right" pairs compared after
                // trimming: "a,a;b,b" passes, while "a,a;b,c" fails at the second pair.
                String[] arr_matchanswers = this.MyFulfilSubject.getMatchAnswer().split(";");
                if (arr_matchanswers != null && arr_matchanswers.length > 0) {
                    for (int i = 0; i < arr_matchanswers.length; i++) {
                        String[] arr_answers = arr_matchanswers[i].toString().split(",");
                        if (!arr_answers[0].toString().trim().equals(arr_answers[1].toString().trim())) {
                            ifmatchright = false;
                            break;
                        }
                    }
                }
                return ifmatchright;
            }
        }

        return temp;
    }

    /**
     * Resets all per-subject state and rebuilds the panel for the subject now in global state. The
     * order matters: options load before myInitBySubject lays them out, and the stored record
     * loads afterwards, since myInitByFulfilSubject fills the widgets just created.
     */
    public void initSubject() {

        SubjectOptionsView.removeAllViews();
        SubjectContainer.removeAllViews();
        // removeAllViews also detaches SubjectOptionsView, so it is added back as the first child
        // to hold choice rows.
        SubjectContainer.addView(SubjectOptionsView);
        if (sc_CBV_Options != null) {
            sc_CBV_Options.clear();
        }
        sc_CBV_Options.clear();
        sc_CBV_Options = new ArrayList<CheckBox>();

        if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
            sc_MV_MediaAnswers.clear();
        }
        sc_MV_MediaAnswers = new ArrayList<MediaView>();
        if (sc_IMV_Match != null) {
            sc_IMV_Match = null;
        }
        if (sc_LMV_Match != null) {
            sc_LMV_Match = null;
        }
        s_SubjectContentYPosition = s_YDefaultPosition;
        MySubjectOptions.clear();
        MySubjectOptions = new ArrayList<SubjectOption>();
        this.MyFulfilSubject = null;
        // 如果是选择题 查询出实际选项
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2
                || myac.getMyAppGlobal().getMySubject().getSubjectType() == 3) {
            MySubjectOptions = DBHelperUtils.getSubjectOptions(AppContext.DB_HELPER,
                    myac.getMyAppGlobal().getMySubject().getID());
        }
        // For media subjects this resets the global video count to 0, since the slot list was just
        // emptied. myInitByFulfilSubject counts again after restoring slots.
        if (myac.getMyAppGlobal().getMySubject() != null && myac.getMyAppGlobal().getMySubject().getSubjectType() == 4) {
            calculateCurrentSubjectVideoCount();
        }
        myInitBySubject();
        MyFulfilSubject = DBHelperUtils.getFulfilSubject(AppContext.DB_HELPER, myac.getCurrentUser()
                .getID(), myac.getMyAppGlobal().getMySubject().getID());
        // A record with SubjectID > 0 counts as answered: the scan prompt is hidden and the
        // widgets are filled. Otherwise a fresh record for this user and subject is created and
        // the QR/start check runs.
        if (MyFulfilSubject != null && MyFulfilSubject.getSubjectID() > 0) {// 已经回答过
            this.qrcRemoveUVQRCodeScan();
            myInitByFulfilSubject();
        } else {// 没有回答过
            MyFulfilSubject = new FulfilSubject();
            MyFulfilSubject.setUserID(myac.getCurrentUser().getID());
            MyFulfilSubject.setSubjectID(myac.getMyAppGlobal().getMySubject().getID());
            this.qrcCheckScan();
        }
    }

    /**
     * Copies a stored answer into the widgets built for the current type: text, checked options by
     * ID, media slots by order index, or the match view's own restore. It needs SubjectID > 0 and
     * a non-empty user ID.
     */
    private void myInitByFulfilSubject() {
        if (MyFulfilSubject != null && MyFulfilSubject.getSubjectID() > 0
                && !StringUtils.isEmpty(MyFulfilSubject.getUserID())) {

            // 填空题
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 1 && sc_TV_Letter != null
                    && !StringUtils.isEmpty(MyFulfilSubject.getLetterAnswer())) {
                sc_TV_Letter.setText(MyFulfilSubject.getLetterAnswer());
            }
            // 多选 投票
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2
                    || myac.getMyAppGlobal().getMySubject().getSubjectType() == 3) {
                if (sc_CBV_Options != null && sc_CBV_Options.size() > 0) {
                    boolean ifmcpollok = false;
                    if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2
                            && !StringUtils.isEmpty(MyFulfilSubject.getMCAnswer())) {
                        ifmcpollok = true;
                    }
                    if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 3
                            && !StringUtils.isEmpty(MyFulfilSubject.getPollAnswer())) {
                        ifmcpollok = true;
                    }
                    if (ifmcpollok) {
                        String[] arr_mca;
                        int id_mca;
                        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2) {// 多选
                            // Stored IDs are comma-separated, as saveAnswer writes them. An ID
                            // with no matching checkbox is skipped.
                            arr_mca = MyFulfilSubject.getMCAnswer().split(",");
                        } else {// 投票
                            arr_mca = MyFulfilSubject.getPollAnswer().split(",");
                        }

                        if (arr_mca != null && arr_mca.length > 0) {
                            for (int i = 0; i < arr_mca.length; i++) {
                                id_mca = Integer.parseInt(arr_mca[i].toString());
                                for (int j = 0; j < sc_CBV_Options.size(); j++) {
                                    int cb_item_tag = Integer.parseInt(sc_CBV_Options.get(j).getTag().toString());
                                    if (cb_item_tag == id_mca) {
                                        sc_CBV_Options.get(j).setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 媒体
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 4) {
                if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
                    if (!StringUtils.isEmpty(MyFulfilSubject.getLetterAnswer())) {
                        sc_TV_Letter.setText(MyFulfilSubject.getLetterAnswer());
                    } else {
                        sc_TV_Letter.setText("");
                    }

                    if (!StringUtils.isEmpty(MyFulfilSubject.getMAnswer())) {
                        // Slots are found by order index, not list position. A slot whose stored
                        // answer is empty keeps its starting mode.
                        if (!StringUtils.isEmpty(MyFulfilSubject.getAD_M_Answer1())) {
                            MediaView mv1 = null;
                            for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                                if (sc_MV_MediaAnswers.get(i).getOrderIndex() == 1) {
                                    mv1 = sc_MV_MediaAnswers.get(i);
                                    break;
                                }
                            }
                            if (mv1 != null) {
                                mv1.initByFulfilSubjectInfo(MyFulfilSubject.getAD_M_AnswerMode1(),
                                        MyFulfilSubject.getAD_M_Answer1(), MyFulfilSubject.getAD_M_SelectedAnswer1());
                            }
                        }
                        if (!StringUtils.isEmpty(MyFulfilSubject.getAD_M_Answer2())) {
                            MediaView mv2 = null;
                            for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                                if (sc_MV_MediaAnswers.get(i).getOrderIndex() == 2) {
                                    mv2 = sc_MV_MediaAnswers.get(i);
                                    break;
                                }
                            }
                            if (mv2 != null) {
                                mv2.initByFulfilSubjectInfo(MyFulfilSubject.getAD_M_AnswerMode2(),
                                        MyFulfilSubject.getAD_M_Answer2(), MyFulfilSubject.getAD_M_SelectedAnswer2());
                            }
                        }
                        if (!StringUtils.isEmpty(MyFulfilSubject.getAD_M_Answer3())) {
                            MediaView mv3 = null;
                            for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                                if (sc_MV_MediaAnswers.get(i).getOrderIndex() == 3) {
                                    mv3 = sc_MV_MediaAnswers.get(i);
                                    break;
                                }
                            }
                            if (mv3 != null) {
                                mv3.initByFulfilSubjectInfo(MyFulfilSubject.getAD_M_AnswerMode3(),
                                        MyFulfilSubject.getAD_M_Answer3(), MyFulfilSubject.getAD_M_SelectedAnswer3());
                            }
                        }
                        // The count runs again after restoring so it includes restored video
                        // answers (mode 5).
                        this.calculateCurrentSubjectVideoCount();
                    }
                }
            }
            // 配对
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 5 && sc_IMV_Match != null) {
                sc_IMV_Match.initByFulfilSubject(this.MyFulfilSubject);
            }
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 6 && sc_LMV_Match != null) {
                sc_LMV_Match.initByFulfilSubject(this.MyFulfilSubject);
            }
        }
    }

    /**
     * Reads the widget state into MyFulfilSubject and checks that the answer is complete. It then
     * stops with an alert, stops with a penalty or toast, or saves and asks the listener for the
     * next subject. Incomplete answers only block with an alert under filter type 3; with any
     * other filter type the save is skipped and startNewSubject still runs.
     */
    public void saveAnswer(SubjectFilter pSubjectFilter, boolean pIFClick) {
        // 判断答案是否填全
        String title;
        String btnconfirmStr, btnCancel;
        String messagecontent;

        if (appcontext.getLanguage().equals("en")) {
            title = this.getContext().getResources().getString(R.string.T_Tip_en);
            btnconfirmStr = this.getContext().getResources().getString(R.string.T_OK_en);
            btnCancel = this.getContext().getResources().getString(R.string.T_Cancel_en);
        } else {
            title = this.getContext().getResources().getString(R.string.T_Tip);
            btnconfirmStr = this.getContext().getResources().getString(R.string.T_OK);
            btnCancel = this.getContext().getResources().getString(R.string.T_Cancel);
        }

        // ifsave starts true, so a subject type outside 1 to 6 goes straight to saving.
        boolean ifsave = true;
        boolean if_l_ok, if_mc_ok, if_m_ok, if_match_ok;

        Task t_des = DBHelperUtils.getTask(AppContext.DB_HELPER, this.myac.getMyAppGlobal().getMySubject().getTaskID());
        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 1) {

            // Trimmed text is stored, so text made only of spaces counts as empty.
            if (!StringUtils.isEmpty(sc_TV_Letter.getText().toString().trim())) {
                if_l_ok = true;
            } else {
                if_l_ok = false;
            }
            if (if_l_ok) {
                MyFulfilSubject.setLetterAnswer(sc_TV_Letter.getText().toString().trim());
                ifsave = true;
            } else {
                if (pSubjectFilter.getSType() == 3) {
                    if (appcontext.getLanguage().equals("en")) {
                        messagecontent = this.getContext().getResources().getString(
                                R.string.T_Alert_Message_FulfilSubjectFailed_en);
                    } else {
                        messagecontent = this.getContext().getResources().getString(
                                R.string.T_Alert_Message_FulfilSubjectFailed);
                    }
                    // The return leaves MyFulfilSubject as it was and skips startNewSubject, so
                    // the user stays on the subject; the OK button only closes the alert.
                    try {
                        new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                                .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                }
                // Under other filter types the empty answer is not saved and the method goes on to
                // startNewSubject.
                ifsave = false;
            }
        }

        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2
                || myac.getMyAppGlobal().getMySubject().getSubjectType() == 3) {
            int mc_checknumber = 0;
            String str_optionsanswer = "";
            // Checked IDs are joined with "," in checkbox order: boxes tagged 4, 7 and 9 with 4
            // and 9 checked give "4,9". Type 2 stores this as the choice answer and type 3 as the
            // poll answer.
            if (sc_CBV_Options != null && sc_CBV_Options.size() > 0) {
                for (int i = 0; i < sc_CBV_Options.size(); i++) {
                    CheckBox item_cbv = sc_CBV_Options.get(i);
                    if (item_cbv.isChecked()) {
                        mc_checknumber++;

                        if (StringUtils.isEmpty(str_optionsanswer)) {
                            str_optionsanswer = item_cbv.getTag().toString();
                        } else {
                            str_optionsanswer += "," + item_cbv.getTag().toString();
                        }
                    }
                }

                if (mc_checknumber > 0) {
                    if_mc_ok = true;
                } else {
                    if_mc_ok = false;
                }
                if (if_mc_ok) {
                    if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 2) {// 多选
                        MyFulfilSubject.setMCAnswer(str_optionsanswer);
                    }
                    if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 3) {// 投票
                        MyFulfilSubject.setPollAnswer(str_optionsanswer);
                    }
                    ifsave = true;
                } else {
                    if (pSubjectFilter.getSType() == 3) {
                        if (appcontext.getLanguage().equals("en")) {
                            messagecontent = this.getContext().getResources().getString(
                                    R.string.T_Alert_Message_FulfilSubjectFailed_en);
                        } else {
                            messagecontent = this.getContext().getResources().getString(
                                    R.string.T_Alert_Message_FulfilSubjectFailed);
                        }

                        try {
                            new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                                    .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    ifsave = false;
                }
            } else {
                ifsave = false;
            }
        }

        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 4) {
            int m_answernumber = 0;
            String str_manswer = "";
            // Required text is checked first, and only under filter type 3. With other filter
            // types, missing required text does not stop the save.
            if (myac.getMyAppGlobal().getMySubject().getIFMustText() == 1
                    && StringUtils.isEmptyWithNull(sc_TV_Letter.getText().toString().trim())
                    && pSubjectFilter.getSType() == 3) {

                if (appcontext.getLanguage().equals("en")) {
                    messagecontent = this.getContext().getResources().getString(
                            R.string.T_Alert_Message_MustText_en);
                } else {
                    messagecontent = this.getContext().getResources().getString(R.string.T_Alert_Message_MustText);
                }
                try {
                    new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                            .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Every slot's mode and answer are copied to its Answer1..3 fields with the selected
            // flag 1, even when checkAnswerAndSelect fails. Only passing slots are counted and
            // added to MAnswer as "mode,answer" entries joined by ";".
            if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
                for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                    MediaView item_mv = sc_MV_MediaAnswers.get(i);
                    if (item_mv.checkAnswerAndSelect()) {
                        m_answernumber++;
                        if (StringUtils.isEmpty(str_manswer)) {
                            str_manswer = item_mv.getAnswerMode() + "," + item_mv.getAnswer();
                        } else {
                            str_manswer += ";" + item_mv.getAnswerMode() + "," + item_mv.getAnswer();
                        }
                    }
                    switch (item_mv.getOrderIndex()) {
                    case 1:
                        MyFulfilSubject.setAD_M_AnswerMode1(item_mv.getAnswerMode());
                        MyFulfilSubject.setAD_M_Answer1(item_mv.getAnswer());
                        MyFulfilSubject.setAD_M_SelectedAnswer1(1);
                        break;
                    case 2:
                        MyFulfilSubject.setAD_M_AnswerMode2(item_mv.getAnswerMode());
                        MyFulfilSubject.setAD_M_Answer2(item_mv.getAnswer());
                        MyFulfilSubject.setAD_M_SelectedAnswer2(1);
                        break;
                    case 3:
                        MyFulfilSubject.setAD_M_AnswerMode3(item_mv.getAnswerMode());
                        MyFulfilSubject.setAD_M_Answer3(item_mv.getAnswer());
                        MyFulfilSubject.setAD_M_SelectedAnswer3(1);
                        break;
                    }
                }
                // With AnswerNum > 0, exactly that many slots must pass; otherwise at least one
                // must. For example, AnswerNum 3 with two filled slots fails, while AnswerNum 0
                // (three default slots) with one filled slot passes.
                if (myac.getMyAppGlobal().getMySubject().getAnswerNum() > 0) {
                    if (myac.getMyAppGlobal().getMySubject().getAnswerNum() == m_answernumber) {
                        if_m_ok = true;
                    } else {
                        if_m_ok = false;
                    }
                } else {
                    if (m_answernumber > 0) {
                        if_m_ok = true;
                    } else {
                        if_m_ok = false;
                    }
                }

                if (if_m_ok) {
                    // The text is stored trimmed, or as "" when blank, and only once the media
                    // part passes.
                    if (!StringUtils.isEmpty(sc_TV_Letter.getText().toString().trim())) {
                        MyFulfilSubject.setLetterAnswer(sc_TV_Letter.getText().toString().trim());
                    } else {
                        MyFulfilSubject.setLetterAnswer("");
                    }
                    MyFulfilSubject.setMAnswer(str_manswer);
                    ifsave = true;
                } else {
                    if (pSubjectFilter.getSType() == 3) {
                        if (appcontext.getLanguage().equals("en")) {
                            messagecontent = this.getContext().getResources().getString(
                                    R.string.T_Alert_Message_FulfilSubjectFailed_en);
                        } else {
                            messagecontent = this.getContext().getResources().getString(
                                    R.string.T_Alert_Message_FulfilSubjectFailed);
                        }
                        try {
                            // This alert offers OK and Cancel, and both only close the dialog; the
                            // method returns either way.
                            new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                                    .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    ifsave = false;
                }
            } else {
                ifsave = false;
            }
        }

        if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 5
                || myac.getMyAppGlobal().getMySubject().getSubjectType() == 6) {
            String str_matchanswer = "";
            if_match_ok = true;
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 5) {
                // The match view decides whether the answer is complete and supplies the answer
                // string that checkAnswerISRight later splits into pairs.
                if_match_ok = sc_IMV_Match.checkIFFinished();
                str_matchanswer = sc_IMV_Match.getMatchAnswer();
            }
            if (myac.getMyAppGlobal().getMySubject().getSubjectType() == 6) {
                if_match_ok = sc_LMV_Match.checkIFFinished();
                str_matchanswer = sc_LMV_Match.getMatchAnswer();
            }
            if (if_match_ok) {
                MyFulfilSubject.setMatchAnswer(str_matchanswer);
                ifsave = true;
            } else {
                // ifsave is cleared before the alert branch, so under other filter types nothing
                // is saved.
                ifsave = false;
                if (pSubjectFilter.getSType() == 3) {
                    if (appcontext.getLanguage().equals("en")) {
                        messagecontent = this.getContext().getResources().getString(
                                R.string.T_Alert_Message_FulfilSubjectFailed_en);
                    } else {
                        messagecontent = this.getContext().getResources().getString(
                                R.string.T_Alert_Message_FulfilSubjectFailed);
                    }

                    try {
                        new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                                .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
        if (ifsave) {
            // 判断答案是否填写正确
            Subject s_current = myac.getMyAppGlobal().getMySubject();
            boolean ifhasrighterror = false;
            // Only types 1, 2, 5 and 6 are scored, and type 1 only when at least one of SA1..SA3
            // is set. Polls and media answers are never checked.
            if (s_current.getSubjectType() == 1 || s_current.getSubjectType() == 2 || s_current.getSubjectType() == 5
                    || s_current.getSubjectType() == 6) {
                if (s_current.getSubjectType() == 1) {// 填空
                    if (!StringUtils.isEmptyWithNull(s_current.getSA1())
                            || !StringUtils.isEmptyWithNull(s_current.getSA2())
                            || !StringUtils.isEmptyWithNull(s_current.getSA3())) {
                        ifhasrighterror = true;
                    }
                } else {
                    ifhasrighterror = true;
                }
            }

            if (ifhasrighterror) {
                // Correctness only blocks progress when the subject's IFRightPass is 1; otherwise
                // any complete answer is saved.
                if (s_current.getIFRightPass() == 1) {
                    boolean ifanswerright = checkAnswerISRight();
                    if (!ifanswerright) {
                        // 处罚
                        if (s_current.getErrorPauseTime() > 0) {

                            // The penalty record holds the user, the current activity and the
                            // subject's pause time, and the listener shows it. Both this path and
                            // the toast path return without saving the answer or starting the next
                            // subject.
                            PunishInfo pi = new PunishInfo();
                            pi.setUserID(myac.getCurrentUser().getID());
                            pi.setTFActivityID(myac.getMyAppGlobal().getMyActivity().getID());
                            pi.setPunishTime(myac.getMyAppGlobal().getMySubject().getErrorPauseTime());

                            DBHelperUtils.addPunishInfo(myac.getHelper(), pi);
                            if (MyThisListener != null) {
                                MyThisListener.popupPunishInfo(this, pSubjectFilter, pIFClick);
                            }

                            return;
                        } else {// 答案错误Toast提示
                            if (appcontext.getLanguage().equals("en")) {
                                UIHelper.ToastMessage(getContext(), "The answer is incorrect, please try again!");
                            } else {
                                UIHelper.ToastMessage(getContext(), "你需要答對才能過關。");
                            }
                            return;
                        }
                    }
                }
            }

            // The fulfil time is the current time in the "yyyy-MM-dd HH:mm:ss" pattern, set just
            // before the record is saved through the app context.
            MyFulfilSubject.setFulfilTime(StringUtils.Date_GetNowByFormat("yyyy-MM-dd HH:mm:ss"));
            myac.saveFulfilSubject(MyFulfilSubject);
        }
        // 开始下一题
        if (MyThisListener != null) {
            // Reached after a save, and also after an incomplete answer under a filter type other
            // than 3.
            MyThisListener.startNewSubject(this, pSubjectFilter);
        }

    }

    /**
     * Called when the shared system recorder returns. If this view started a scan and the mode is
     * 100, it takes the result: a non-empty code with status 0 is checked by qrcChecking. A match
     * is stored as the global QR code and hides the prompt; a mismatch shows an alert. Otherwise
     * the first media slot waiting on the recorder handles the result.
     */
    public void handleSysRec() {
        if (IamRec == 1 && myac.getMyAppGlobal().getMySysRec().getAnswerMode() == 100) {
            // IamRec is cleared before any check, so a failed or empty scan ends the wait and
            // later results go to the media slots unless the user scans again.
            this.IamRec = 0;
            if (myac.getMyAppGlobal().getMySysRec().getMyStat() == 0
                    && !StringUtils.isEmptyWithNull(myac.getMyAppGlobal().getMySysRec().getAnswer())) {
                Task t = DBHelperUtils.getTask(AppContext.DB_HELPER, myac.getMyAppGlobal().getMySubject()
                        .getTaskID());
                boolean ifok = qrcChecking(t, myac.getMyAppGlobal().getMySysRec().getAnswer());
                if (!ifok) {
                    String title;
                    String messagecontent;
                    String btnconfirmStr;

                    if (appcontext.getLanguage().equals("en")) {
                        title = this.getContext().getResources().getString(R.string.T_Tip_en);
                        messagecontent = this.getContext().getResources()
                                .getString(R.string.T_Alert_Message_ScanNotCorrect_en);
                        btnconfirmStr = this.getContext().getResources().getString(R.string.T_OK_en);
                    } else {
                        title = this.getContext().getResources().getString(R.string.T_Tip);
                        messagecontent = this.getContext().getResources().getString(
                                R.string.T_Alert_Message_ScanNotCorrect);
                        btnconfirmStr = this.getContext().getResources().getString(R.string.T_OK);
                    }
                    try {
                        new AlertDialog.Builder(this.getContext()).setTitle(title).setMessage(messagecontent)
                                .setPositiveButton(btnconfirmStr, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Storing the scanned code globally lets qrcCheckScan pass for later subjects
                    // of the same task.
                    myac.getMyAppGlobal().setMyQRCode(myac.getMyAppGlobal().getMySysRec().getAnswer());
                    this.qrcRemoveUVQRCodeScan();
                }
            }

        } else {
            // Only the first slot with IamRec 1 receives the result; the loop stops there.
            if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
                for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                    if (sc_MV_MediaAnswers.get(i).getIamRec() == 1) {
                        sc_MV_MediaAnswers.get(i).handleSysRec();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Passes releaseResource to each media slot of the current subject; initSubject dropped
     * earlier subjects' slots from the list.
     */
    public void releaseResource() {
        if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
            for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                sc_MV_MediaAnswers.get(i).releaseResource();
            }
        }
    }

    /**
     * Counts slots in mode 5 with a non-empty answer and writes the total to global state,
     * starting from 0. For example, slots (5,"v.mp4"), (5,"") and (4,"p.jpg") give 1.
     */
    public void calculateCurrentSubjectVideoCount() {
        myac.getMyAppGlobal().setMySubjectVideoAnswerCount(0);
        if (sc_MV_MediaAnswers != null && sc_MV_MediaAnswers.size() > 0) {
            for (int i = 0; i < sc_MV_MediaAnswers.size(); i++) {
                if (sc_MV_MediaAnswers.get(i).getAnswerMode() == 5
                        && !StringUtils.isEmptyWithNull(sc_MV_MediaAnswers.get(i).getAnswer())) {
                    myac.getMyAppGlobal().setMySubjectVideoAnswerCount(
                            myac.getMyAppGlobal().getMySubjectVideoAnswerCount() + 1);
                }
            }
        }
    }

    public void Test() {
        sc_IMV_Match.reset();
    }

}
