/*
 * Runs the login screen. The user can sign in with a typed account and password, with a scanned QR
 * code, or with a user id that another app passes in as extras. Each online login shows a dialog
 * that cannot be cancelled, calls appContext.apiUserLogin on a background thread, and posts the
 * MyResult to a Handler on the main thread. That Handler either opens the home screen and
 * finishes, or shows a toast picked by result code and by the language read in initView. When
 * offline, typed logins are checked locally instead.
 */
package com.talrolor.tfws.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;
import com.talrolor.tfws.common.MyUtils;
import com.talrolor.tfws.common.StringUtils;
import com.talrolor.tfws.common.UIHelper;
import com.talrolor.tfws.model.MyResult;
import com.google.zxing.client.android.CaptureActivity;

public class LoginActivity extends BaseActivity {

    private LinearLayout login_content;
    private ImageView iv_logo;
    private ImageView iv_password;
    private AutoCompleteTextView atv_account;
    private EditText et_password;
    private Button btn_login;
    private ImageView btn_qrcode;

    private TextView tv_versioninfo;

    /**
     * Set in initView before any other use, because onResume, HideAllKeyboard and the keyboard
     * calls all dereference it.
     */
    private InputMethodManager imm;

    /**
     * Read once in initView; every bilingual branch compares it with "en", so a language change
     * after creation shows up only when the activity is recreated.
     */
    private String language;

    /**
     * Starts false in initView and is set to true in onActivityResult, and nothing sets it back,
     * so after the first return from the scanner onResume no longer forces the keyboard open.
     */
    private boolean fromQrcode;

    /**
     * The back key never reaches super, so the default back handling does not run; HandlerBack
     * decides whether to close the dialog or leave.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HandlerBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static AppContext fields are set before initView, so an id-based login is ready by
        // the time onResume runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al_login);
        // Called by another app: its user, subject and grade ids come as extras and are used for
        // the login by id in onResume.
        if (getIntent().hasExtra("user_id")) {
            AppContext.ifCall = true;
            AppContext.callUserId = getIntent().getStringExtra("user_id");
            AppContext.callSubjectId = getIntent().getIntExtra("subject_id", 0);
            AppContext.callGradeId = getIntent().getIntExtra("grade_id", 0);
        }
        initView();
        initValue();
        initListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog left from before, so a dialog from an earlier login does not
        // stay on screen after returning here.
        HandlerIN();

        // The id-based login runs only for a call from another app with a non-empty user id;
        // clearing AppContext.ifCall (result code 2) stops it on later resumes.
        if (AppContext.ifCall && !AppContext.callUserId.equals("")) {
            // An id-based login is tried only when appContext already holds a current user;
            // otherwise the user is sent to the account field to type.
            if (!appContext.getCurrentUser().equals("")) {
                // 已有帐号登录
                UserLoginByID();
            } else {
                // SHOW_FORCED opens the keyboard even without a touch; any exception from the
                // input manager is swallowed so focus still lands on the account field.
                atv_account.requestFocus();
                try {
                    imm.showSoftInput(atv_account,
                            InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        } else {
            // After a scan the keyboard stays closed, so it does not appear over the dialog that
            // onActivityResult shows.
            if (!fromQrcode) {
                atv_account.requestFocus();
                try {
                    imm.showSoftInput(atv_account,
                            InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    /**
     * Binds the views and sets the images, hints and login button background for English or for
     * the default language. It also moves the form when the screen is not close to 4:3.
     */
    private void initView() {
        login_content = (LinearLayout) findViewById(R.id.login_content);

        // Saved in the imm field, which every keyboard show and hide in this class uses.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iv_logo = (ImageView) findViewById(R.id.iv_al_home_logo);
        iv_password = (ImageView) findViewById(R.id.iv_al_login_password);
        atv_account = (AutoCompleteTextView) findViewById(R.id.atv_al_login_account);
        et_password = (EditText) findViewById(R.id.et_al_login_password);
        // The password field's id is set to 1 because both LEFT_OF rules below point at id 1;
        // changing either value breaks the icon's position next to the field.
        et_password.setId(1);
        btn_login = (Button) findViewById(R.id.btn_al_login_login);
        btn_qrcode = (ImageView) findViewById(R.id.btn_qrcode);

        // Only "en" selects English resources; any other value, empty included, uses the default
        // resources.
        language = appContext.getLanguage();

        fromQrcode = false;

        tv_versioninfo = (TextView) findViewById(R.id.tv_al_home_versioninfo);
        if (language.equals("en")) {
            iv_logo.setImageResource(R.drawable.logo_en);
            iv_password.setImageResource(R.drawable.img_ephpw_en__width_201);
            // English icon box is 92x40 dp; the 8 margin is in raw pixels because it does not go
            // through Dip2Px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    MyUtils.Dip2Px(this, 92), MyUtils.Dip2Px(this, 40));
            lp.addRule(RelativeLayout.LEFT_OF, 1);
            // Unlike the default branch, no top margin is set here, so the taller English icon
            // stays at the top edge.
            lp.rightMargin = 8;
            iv_password.setLayoutParams(lp);
            atv_account.setHint(R.string.login_account_hint_en);
            et_password.setHint(R.string.login_password_hint_en);
            btn_login.setBackgroundResource(R.drawable.btn_login_en);
        } else {
            iv_logo.setImageResource(R.drawable.logo);
            iv_password.setImageResource(R.drawable.img_ephpw);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    MyUtils.Dip2Px(this, 62), MyUtils.Dip2Px(this, 24));
            lp.addRule(RelativeLayout.LEFT_OF, 1);
            lp.topMargin = 8;
            lp.rightMargin = 8;
            iv_password.setLayoutParams(lp);
            atv_account.setHint(R.string.login_account_hint);
            et_password.setHint(R.string.login_password_hint);
            btn_login.setBackgroundResource(R.drawable.btn_login);
        }

        // Screen width and height from the app's global store are reduced to "4:3" or "16:9" by
        // getSurfaceViewSize.
        String sur_size = getSurfaceViewSize(appContext.getMyAppGlobal()
                .getMyScreenWidth(), appContext.getMyAppGlobal()
                .getMyScreenHeight());
        // For "16:9" the form keeps its width and height, gains a 130 dp left margin and is
        // centred vertically; for "4:3" the layout from XML is left as it is.
        if (sur_size.equals("16:9")) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    login_content.getLayoutParams());
            lp.leftMargin = MyUtils.Dip2Px(this, 130);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            login_content.setLayoutParams(lp);
        }
    }

    /**
     * Both language branches build the same text: the fixed title followed by the version name
     * with no separator. When the version is unknown, only the title is shown.
     */
    private void initValue() {
        String v_name = "";
        if (appContext.getLanguage().equals("en")) {
            v_name = "" + "遊蹤系統" + getAppVersionName(this);
        } else {
            v_name = "" + "遊蹤系統" + getAppVersionName(this);
        }
        tv_versioninfo.setText(v_name);

    }

    /**
     * Wires the login button to the typed login and the QR icon to the scanner; the password
     * watcher is attached but does nothing.
     */
    private void initListener() {
        et_password.addTextChangedListener(PasswordTextChangedListener);

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogin();
            }
        });

        btn_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qrcodeLogin();
            }
        });

    }

    /**
     * First back press while a dialog shows only closes it; otherwise the keyboard is hidden and
     * UIHelper.Exit leaves the app.
     */
    private void HandlerBack() {
        // progressDialog is shared by all three login paths, so this closes whichever login is in
        // progress; its background thread still runs and posts its result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            HideAllKeyboard();
            UIHelper.Exit(this);
        }
    }

    /**
     * Hides the keyboard for both fields because either may hold focus; failures are ignored.
     */
    private void HideAllKeyboard() {
        try {
            imm.hideSoftInputFromWindow(atv_account.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Only dismisses; progressDialog keeps its reference, which HandlerBack and the Handlers
     * tolerate because they test for null or isShowing.
     */
    private void HandlerIN() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs in with the user, subject and grade ids from AppContext. With no network nothing
     * happens at all: no dialog, no toast.
     */
    private void UserLoginByID() {
        HideAllKeyboard();
        // Unlike the typed login there is no local fallback here, since there is no password to
        // check.
        if (appContext.ISNetworkConnected()) {
            if (language.equals("en")) {
                // The arguments indeterminate=true and cancelable=false give a spinner that the
                // user cannot dismiss by touching outside it; the back key still closes it through
                // HandlerBack.
                progressDialog = ProgressDialog
                        .show(LoginActivity.this,
                                "",
                                getResources()
                                        .getString(
                                                R.string.T_Alert_Message_Logging_en),
                                true, false);
            } else {
                progressDialog = ProgressDialog
                        .show(LoginActivity.this,
                                "",
                                getResources().getString(
                                        R.string.T_Alert_Message_Logging), true,
                                false);
            }
            // 处理返回消息
            final Handler handler = new Handler() {
                // Runs on the main thread, because the Handler was created during onResume on that
                // thread, so UI calls here are allowed.
                public void handleMessage(Message msg) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A null obj leaves the screen as it is after closing the dialog.
                    MyResult result = (MyResult) msg.obj;

                    if (result != null) {
                        System.out.println(result.getResultCode());

                        // Codes 1 and -1 share the same fail toast; 2 means not logged in; -2 is a
                        // thrown exception from the worker below. Any other code is ignored
                        // without a message.
                        switch (result.getResultCode()) {
                        // Success sets the home page's flag for fetching data before opening home,
                        // and finish removes this screen from the back stack.
                        case 0:
                            appContext.getMyAppGlobal()
                                    .setHomePage_IFNeedInphaseData(true);
                            UIHelper.ShowHome(LoginActivity.this);
                            finish();
                            break;
                        case 1:
                            if (language.equals("en")) {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.T_Alert_Message_Login_Fail_en);
                            } else {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.T_Alert_Message_Login_Fail);
                            }
                            break;
                        case 2:
                            if (language.equals("en")) {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.no_login_en);
                            } else {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.no_login);
                            }
                            // Only the id-based path clears this flag; without it, every onResume
                            // would call UserLoginByID again with the same failing id.
                            AppContext.ifCall = false;
                            break;
                        case -1:
                            if (language.equals("en")) {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.T_Alert_Message_Login_Fail_en);
                            } else {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.T_Alert_Message_Login_Fail);
                            }
                            break;
                        case -2:
                            if (language.equals("en")) {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.socket_exception_error_en);
                            } else {
                                UIHelper.ToastMessage(LoginActivity.this,
                                        R.string.socket_exception_error);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            };
            // The ids are copied into finals on the main thread, so the worker uses the values
            // from this moment even if AppContext changes later.
            final String userID = AppContext.callUserId;
            final int subjectID = AppContext.callSubjectId;
            final int gradeID = AppContext.callGradeId;
            // The network call runs off the main thread; each call starts a new thread, and the
            // dialog is the only guard against repeated taps.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        MyResult result = appContext.apiUserLogin(userID,
                                subjectID, gradeID);
                        msg.obj = result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyResult result = new MyResult();
                        result.setResultCode(-2);
                        result.setResultMessage(e.toString());
                        msg.obj = result;
                    }
                    // The message is sent whether the login worked or failed, which is what
                    // guarantees the dialog is dismissed.
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Typed login: validates input, then checks the credentials locally when offline or through
     * apiUserLogin when online.
     */
    private void UserLogin() {
        if (CheckLoginInfo()) {
            // The local check runs on the main thread and, on success, opens home without setting
            // the flag for fetching data that the online paths set.
            if (!appContext.ISNetworkConnected()) {
                // Both values are trimmed, so spaces around a password are not sent or compared.
                boolean temp = appContext.apiLoginLocal(atv_account.getText()
                        .toString().trim(), et_password.getText().toString()
                        .trim());
                if (temp) {
                    UIHelper.ShowHome(LoginActivity.this);
                    finish();
                } else {
                    if (language.equals("en")) {
                        UIHelper.ToastMessage(LoginActivity.this,
                                R.string.T_Alert_Message_Login_Fail_en);
                    } else {
                        UIHelper.ToastMessage(LoginActivity.this,
                                R.string.T_Alert_Message_Login_Fail);
                    }
                }
            } else {
                // Same dialog, Handler and worker pattern as UserLoginByID, but this path's code 2
                // leaves AppContext.ifCall unchanged.
                if (language.equals("en")) {
                    progressDialog = ProgressDialog
                            .show(LoginActivity.this,
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.T_Alert_Message_Logging_en),
                                    true, false);
                } else {
                    progressDialog = ProgressDialog
                            .show(LoginActivity.this,
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.T_Alert_Message_Logging),
                                    true, false);
                }
                // 处理返回消息
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        MyResult result = (MyResult) msg.obj;
                        if (result != null) {
                            // Same code-to-toast mapping as the id-based login; codes outside 0,
                            // 1, 2, -1 and -2 show nothing.
                            switch (result.getResultCode()) {
                            case 0:
                                appContext.getMyAppGlobal()
                                        .setHomePage_IFNeedInphaseData(true);
                                UIHelper.ShowHome(LoginActivity.this);
                                finish();
                                break;
                            case 1:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail);
                                }
                                break;
                            case 2:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.no_login_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.no_login);
                                }
                                break;
                            case -1:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail);
                                }
                                break;
                            case -2:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.socket_exception_error_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.socket_exception_error);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                };
                // Read on the main thread before the worker starts, because the EditText views
                // must not be touched from the background thread.
                final String account = atv_account.getText().toString().trim();
                final String password = et_password.getText().toString().trim();
                // The typed path passes "1" as the third argument, while the QR path below passes
                // "2".
                final String rnd = "1";
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            MyResult result = appContext.apiUserLogin(account,
                                    password, rnd);
                            msg.obj = result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyResult result = new MyResult();
                            result.setResultCode(-2);
                            result.setResultMessage(e.toString());
                            msg.obj = result;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * Opens the ZXing CaptureActivity with request code 100, which onActivityResult checks before
     * it reads a scan.
     */
    private void qrcodeLogin() {
        Intent launchintent = new Intent(LoginActivity.this,
                CaptureActivity.class);
        startActivityForResult(launchintent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every returning result, including a cancelled scan or another request code, so
        // the next onResume skips forcing the keyboard.
        fromQrcode = true;
        // Only a successful scan started by qrcodeLogin goes on; a cancelled scan or any other
        // request is otherwise ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The scanned text is read from the "SCAN_RESULT" extra of the returned intent.
            String zxingresult = data.getStringExtra("SCAN_RESULT");

            // When offline, a scan is dropped with no message; there is no local check for QR
            // logins.
            if (appContext.ISNetworkConnected()) {
                if (language.equals("en")) {
                    // The dialog opens before the text is parsed, so the parse-failure branch
                    // below must dismiss it itself.
                    progressDialog = ProgressDialog
                            .show(LoginActivity.this,
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.T_Alert_Message_Logging_en),
                                    true, false);
                } else {
                    progressDialog = ProgressDialog
                            .show(LoginActivity.this,
                                    "",
                                    getResources()
                                            .getString(
                                                    R.string.T_Alert_Message_Logging),
                                    true, false);
                }

                // 处理返回消息
                final Handler handler = new Handler() {
                    // Runs on the main thread, since the Handler is created in onActivityResult,
                    // and uses the same code-to-toast mapping as the typed login.
                    public void handleMessage(Message msg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        MyResult result = (MyResult) msg.obj;
                        if (result != null) {
                            switch (result.getResultCode()) {
                            case 0:
                                appContext.getMyAppGlobal()
                                        .setHomePage_IFNeedInphaseData(true);
                                UIHelper.ShowHome(LoginActivity.this);
                                finish();
                                break;
                            case 1:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail);
                                }
                                break;
                            case 2:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.no_login_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.no_login);
                                }
                                break;
                            case -1:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.T_Alert_Message_Login_Fail);
                                }
                                break;
                            case -2:
                                if (language.equals("en")) {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.socket_exception_error_en);
                                } else {
                                    UIHelper.ToastMessage(LoginActivity.this,
                                            R.string.socket_exception_error);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                };

                // Text without "account=", or without "&rnd" after it, gets the generic login-fail
                // toast, the dialog is closed and no request is sent.
                if (zxingresult.indexOf("account=") == -1
                        || zxingresult.indexOf("&rnd", zxingresult.indexOf("account=")) == -1) {
                    // Dismissed here because no worker is started on this branch, so no Handler
                    // message would ever close it.
                    progressDialog.dismiss();
                    if (language.equals("en")) {
                        UIHelper.ToastMessage(this,
                                R.string.T_Alert_Message_Login_Fail_en);
                    } else {
                        UIHelper.ToastMessage(this,
                                R.string.T_Alert_Message_Login_Fail);
                    }
                } else {
                    // For example, with the text "account=abc&rnd=7&pwd=xyz", "account=" is at 0,
                    // so the account starts at 0+8=8 and ends before "&rnd" at 11, giving "abc".
                    // The search for "&rnd" starts at "account=", so an earlier "&rnd" is not
                    // used.
                    final String account = zxingresult.substring(
                            zxingresult.indexOf("account=") + 8,
                            zxingresult.indexOf("&rnd", zxingresult.indexOf("account=")));
                    // The password is everything after "&pwd" plus one more character, so offset 5
                    // skips "&pwd=". In the example above it yields "xyz", running to the end of
                    // the text. Text without "&pwd" gives an empty password.
                    final String password = zxingresult.indexOf("&pwd") == -1 ? "" : zxingresult
                            .substring(zxingresult.indexOf("&pwd") + 5);
                    // "2" tells the same login API that this request came from a scan rather than
                    // from typed input.
                    final String rnd = "2";
                    // Same worker pattern as the other paths: exceptions become code -2 and the
                    // message is always sent, which closes the dialog.
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            try {
                                MyResult result = appContext.apiUserLogin(
                                        account, password, rnd);
                                msg.obj = result;
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyResult result = new MyResult();
                                result.setResultCode(-2);
                                result.setResultMessage(e.toString());
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        }
                    }.start();
                }

            }

        }
    }

    /**
     * Returns false and shows one toast at the first empty field; the account is checked before
     * the password, so an empty account hides a missing password. Text that is only spaces counts
     * as empty because it is trimmed first.
     */
    private boolean CheckLoginInfo() {
        boolean temp = true;
        if (StringUtils.isEmpty(atv_account.getText().toString().trim())) {
            if (language.equals("en")) {
                UIHelper.ToastMessage(this, R.string.login_toast_accountnull_en);
            } else {
                UIHelper.ToastMessage(this, R.string.login_toast_accountnull);
            }
            temp = false;
        } else if (StringUtils.isEmpty(et_password.getText().toString().trim())) {
            if (language.equals("en")) {
                UIHelper.ToastMessage(this,
                        R.string.login_toast_passwordnull_en);
            } else {
                UIHelper.ToastMessage(this, R.string.login_toast_passwordnull);
            }
            temp = false;
        }
        return temp;
    }

    private TextWatcher PasswordTextChangedListener = new TextWatcher() {
        private int editStart;
        private int editEnd;

        // 当textView中的内容发生变化时的
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        // 当textView中的内容发生变化之前
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // 当textView中的内容发生变化后
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Looks up the version name of the fixed package name with flags 0. An empty name, or any
     * exception from the package manager, returns "".
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // get package name，0 is get version information
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "com.talrolor.tfws", 0);

            // versionName is read straight from PackageInfo and then passed through
            // StringUtils.isEmpty below.
            versionName = pi.versionName;
            if (StringUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            // The failure is only printed, so the caller gets the empty default and shows the
            // title alone.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reduces the screen to two classes: "4:3" when width/height is within 0.2 of 1.33, otherwise
     * "16:9". For example, 1024x768 gives 1.333 and "4:3"; 1280x720 gives 1.778 and "16:9";
     * portrait 720x1280 gives 0.5625 and also "16:9".
     */
    private String getSurfaceViewSize(int surface_size_width,
            int surface_size_height) {
        // The 1.33 target with a tolerance of 0.2 accepts ratios from 1.13 to 1.53, so 5:4 (1.25)
        // and 3:2 (1.5) also count as "4:3".
        if (equalRate(surface_size_width, surface_size_height, (float) 1.33)) {
            return "4:3";
        } else {
            return "16:9";
        }
    }

    // Width and height are equal ratio or not
    private boolean equalRate(int width, int height, float rate) {
        // Both values are cast to float before dividing, so 1024/768 gives 1.333 rather than the
        // integer 1.
        float r = (float) width / (float) height;
        // The bound is inclusive, so a ratio exactly 0.2 from the target still counts as equal.
        return (Math.abs(r - rate) <= 0.2) ? true : false;
    }
}
