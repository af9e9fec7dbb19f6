/*
 * Shared Android helpers for emptiness checks, placing phone calls, composing e-mail, and reading
 * update text and workflow titles. The call path starts in the list-based makeCall, which uses
 * CallLogUtil to match the number and pick a call source. It continues into the source-based
 * makeCall, which dials locally via ACTION_CALL, dials with a prefix through callAdd95, or hands
 * the number to the background CallOutTask; it then logs the call and broadcasts "call_success".
 * mNumber and mCallOutTask are static state shared by all callers, and several methods require the
 * context to be a BaseActivity.
 */
package com.talrolia.ezgc.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.manager.DialManager;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.BaseActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CommonUtil {

    /**
     * Holds the last number handed to callThroughInterface or callAdd95; callAdd95 rewrites it
     * with the prefix before dialing.
     */
    private static String mNumber;
    /**
     * Holds the most recent background call task. A new one starts only if there is none or the
     * current one is no longer RUNNING, so requests made while a call task is running are ignored.
     */
    private static CallOutTask mCallOutTask;
    /**
     * Judge a object is empty or null.
     * <p/>
     * The following types of object are supported: <li>
     * {@link CharSequence}：0 length</li> <li>
     * {@link Collection}：{@link Collection#isEmpty()}</li> <li>
     * {@link Map}：{@link Map#isEmpty()}</li> <li>Array：0 length</li> <li>
     * <tt>null</tt>.</li>
     * <p/>
     * Other types of object return false.
     *
     * @param object the object to check
     * @return if <tt>object</tt> is type of the above given types and null or
     * empty, return <tt>true</tt>, else return <tt>false</tt>, include
     * the object is not a type of the above given types.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Collection) {
            return ((Collection) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map) object).isEmpty();
        } else if (object.getClass().isArray()) {
            // Array.getLength handles arrays of any component type, including primitive ones.
            return Array.getLength(object) == 0;
        }
        return false;
    }

    /**
     * Judge a object is none-empty or null.
     * <p/>
     * The following types of object are supported: <li>
     * {@link java.lang.CharSequence}：0 length</li> <li>
     * {@link Collection}：{@link Collection#isEmpty()}</li> <li>
     * {@link Map}：{@link Map#isEmpty()}</li> <li>Array：0 length</li> <li>
     * <tt>null</tt>.</li>
     * <p/>
     * Other types of object return true immediately.
     *
     * @param object the object to check
     * @return if <tt>object</tt> is type of the above given types and null or
     * empty, return <tt>false</tt>, else return <tt>true</tt>, include
     * the object is not a type of the above given types
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    /**
     * Looks only at the top running task and treats it as home when its base activity's package
     * name contains "launcher"; getRunningTasks must return at least one entry or get(0) throws.
     */
    public static boolean isHome(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        return rti.get(0).baseActivity.getPackageName().contains("launcher");
    }

    /**
     * Truncates nextInt to 16 bits and negates a negative result, e.g. -5 becomes 5. Negating
     * -32768 as a short gives -32768 again, so that one value stays negative.
     */
    public static short genRandom() {
        short msgSerialNum;
        try {
            Random rand = new java.util.Random();
            msgSerialNum = (short) rand.nextInt();
        } catch (Exception e) {
            Random rd = new java.util.Random();
            msgSerialNum = (short) rd.nextInt();
        }
        if (msgSerialNum < 0) {
            msgSerialNum = (short) (-msgSerialNum);
        }
        return msgSerialNum;
    }

    /**
     * Does nothing for an empty address. Otherwise it offers a chooser for a plain-text
     * ACTION_SEND with the address as recipient and an empty subject, CC and body, and any
     * exception from starting the chooser is swallowed.
     */
    public static void sendMailByIntent(Context mContext, String email) {
        if (!StringUtil.isEmpty(email)) {
            String emailAddress = email;
            String reciver[] = {emailAddress};// 收件人地址
            String mySbuject[] = {""};// 邮件主题
            String myCc = "";// 抄送人地址
            String mybody = "";
            // 设置内容

            Intent myIntent = new Intent(Intent.ACTION_SEND);

            myIntent.setType("text/plain");

            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);

            myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);

            myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);

            myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
            try {
                mContext.startActivity(Intent.createChooser(myIntent, mContext.getResources().getString(R.string.select_email_client)));
            } catch (Exception e) {

            }

        }
    }

    /**
     * An empty number only shows a toast. Otherwise the number goes straight into a tel: URI and
     * is dialed with ACTION_CALL, which needs the CALL_PHONE permission.
     */
    public static void call(Context context, String number) {
        if (StringUtil.isEmpty(number)) {
            Toast.makeText(context, R.string.dial_call_phone_null, Toast.LENGTH_SHORT).show();
        } else {
            Log.v("tag", "number:" + number);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        }
    }

    public static byte getCallSet() {
        byte callSet = 1;
        if (Constants.TFHB == 0) {
            callSet = 2;
        }
        return callSet;
    }

    /**
     * Dispatches on callFrom as produced by getCallFromByDial. Sources 1 and 2 always go through a
     * prefix or the background task; sources 3 to 6 first dial directly when isCallThroughLocal
     * accepts the number. For CALL_95_BACK, callThroughInterface gets type 6 for source 1, type 2
     * for source 3 and type 7 otherwise. CALL_95_DIRECT goes to callAdd95, which receives
     * CALL_95_BACK as its mode for source 1 only, and only source 5 also handles CALL_DIRECT.
     */
    public static void makeCall(Context context, String number, byte callType, byte callFrom, String oldNumber) {
        switch (callFrom) {
            case 1:
                if (callType == Constants.CALL_95_BACK) {
                    callThroughInterface(context, number, (byte) 6);
                }
                if (callType == Constants.CALL_95_DIRECT) {
                    callAdd95(context, number, Constants.CALL_95_BACK);
                }
                break;
            case 2:
                if (callType == Constants.CALL_95_BACK) {
                    callThroughInterface(context, number, (byte) 7);
                }
                if (callType == Constants.CALL_95_DIRECT) {
                    callAdd95(context, number, Constants.CALL_95_DIRECT);
                }
                break;
            // 客户点击主号
            case 3:
                if (isCallThroughLocal(number)) {
                    call(context, number);
                } else {
                    Log.v("tag", "number1:" + number);
                    if (callType == Constants.CALL_95_BACK) {
                        callThroughInterface(context, number, (byte) 2);
                    }
                    if (callType == Constants.CALL_95_DIRECT) {
                        callAdd95(context, number, Constants.CALL_95_DIRECT);
                    }
                }
                break;
            // 客户点击分机号
            case 4:
                if (isCallThroughLocal(number)) {
                    call(context, number);
                } else {
                    if (callType == Constants.CALL_95_BACK) {
                        callThroughInterface(context, number, (byte) 7);
                    }
                    if (callType == Constants.CALL_95_DIRECT) {
                        callAdd95(context, number, Constants.CALL_95_DIRECT);
                    }
                }
                break;
            case 5:

                if (isCallThroughLocal(number)) {
                    call(context, number);
                } else {
                    if (callType == Constants.CALL_95_BACK) {
                        callThroughInterface(context, number, (byte) 7);
                    }
                    if (callType == Constants.CALL_95_DIRECT) {
                        callAdd95(context, number, Constants.CALL_95_DIRECT);
                    }
                    if (callType == Constants.CALL_DIRECT) {
                        call(context, number);
                    }
                }
                break;
            case 6:
                if (isCallThroughLocal(number)) {
                    call(context, number);
                } else {
                    if (callType == Constants.CALL_95_BACK) {
                        callThroughInterface(context, number, (byte) 7);
                    }
                    if (callType == Constants.CALL_95_DIRECT) {
                        callAdd95(context, number, Constants.CALL_95_DIRECT);
                    }
                }
                break;
            default:
                break;
        }
        // Logging and the broadcast run after every branch, even when nothing was dialed, and the
        // log records oldNumber rather than the number actually dialed.
        CallLogUtil.addCallLog2Db(context, oldNumber, callFrom);
        Intent intent = new Intent("call_success");
        context.sendBroadcast(intent);
    }

    /**
     * Entry point for a plain number. It finds the matching dial entry and lets CallLogUtil choose
     * both the number to dial (possibly the entry's id) and the source byte, then continues in the
     * source-based makeCall. With no match, the number is dialed as given under source 6.
     */
    public static void makeCall(Context context, String number, byte callType, List<DialInfo> mDials, String oldNumber) {
        Log.v("tag", "存储的号码:" + oldNumber);
        DialInfo matchInfo = CallLogUtil.getMatchInfoByDial(mDials, number);
        makeCall(context, CallLogUtil.getCallNumberByDial(matchInfo, number, callType), callType, CallLogUtil.getCallFromByDial(matchInfo), oldNumber);
    }

    /**
     * The context must be a BaseActivity. Without a network this only shows a toast, and calling
     * one's own user name with type 6 is refused. Otherwise the number goes to CallOutTask, which
     * checks the login and starts the call off the UI thread.
     */
    private static void callThroughInterface(Context context, String number, byte callType) {
        if (!HttpUtil.isNetWorkConnected(context)) {
            ((BaseActivity) context).showToast(
                    R.string.network_disconnected, context);
        } else {
            mNumber = number;
            if (mNumber.equals(Constants.USER_NAME_VALUE)
                    && callType == 6) {
                ((BaseActivity) context).showToast(
                        R.string.call_yourself, context);
            } else {
                if (mCallOutTask == null
                        || mCallOutTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mCallOutTask = new CallOutTask(context, callType, number);
                    mCallOutTask.execute();
                }
            }
        }
    }

    /**
     * Refuses the user's own name or id. Otherwise it prepends "951651" for CALL_95_BACK (e.g.
     * "8001" dials "9516518001") or builds sSrtDirectNumber + number + "#" for CALL_95_DIRECT,
     * then dials through call; any other type dials the number unchanged.
     */
    private static void callAdd95(Context context, String number, byte callType) {
        mNumber = number;
        if (mNumber.equals(Constants.USER_NAME_VALUE) || mNumber.equals(Constants.userId + "")) {
            ((BaseActivity) context).showToast(R.string.call_yourself, context);
        } else {
            if (callType == Constants.CALL_95_BACK) {
                mNumber = "951651" + mNumber;
            }
            if (callType == Constants.CALL_95_DIRECT) {
                mNumber = Constants.sSrtDirectNumber + mNumber + "#";
            }
            call(context, mNumber);
        }
    }

    /**
     * Accepts a number that equals an entry of Constants.NUMBERS, contains "951651" anywhere, or
     * has exactly five characters starting with "95" or "96". For example, "95123" is accepted,
     * while "951234" is not, since it has six characters and no "951651". A null number throws at
     * indexOf.
     */
    public static boolean isCallThroughLocal(String number) {
        Log.v("tag","number:"+number);
        for (int i = 0; i < Constants.NUMBERS.length; i++) {
            if (Constants.NUMBERS[i].equals(number)) {
                return true;
            }
        }
        if ("951651".equals(number) || number.indexOf("951651") != -1) {
            return true;
        }
        if (number.length() == 5) {
            // String.subSequence returns a String, so equals against "95" and "96" compares text.
            CharSequence sub = number.subSequence(0, 2);
            if ("95".equals(sub) || "96".equals(sub)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the localized update string, or a single space when there is no context, unless
     * UPDATECONTENT contains "||". In that case language type 1 takes the text after the first
     * "||" and any other type the text before it; e.g. "A||B" gives "B" for type 1 and "A"
     * otherwise.
     */
    public static String getUpdatMessage(Context context) {
        String updateContent = " ";
        if (context != null) {
            updateContent = context.getString(R.string.update);
        }
        String newUpdateMessage;
        if (Constants.UPDATECONTENT.length() > 0
                && Constants.UPDATECONTENT.contains("||")) {
            int beginIndex = Constants.UPDATECONTENT.indexOf("||");
            if (Constants.LANGUAGE_TYPE == 1) {
                newUpdateMessage = Constants.UPDATECONTENT.substring(
                        (beginIndex + 2), Constants.UPDATECONTENT.length());
            } else {
                newUpdateMessage = Constants.UPDATECONTENT.substring(0,
                        beginIndex);
            }
            updateContent = newUpdateMessage;
        }
        return updateContent;
    }

    /**
     * Keeps the first occurrence of each element in the original order, deciding duplicates by
     * equals and hashCode through the HashSet; returns a new list, or null for null input.
     */
    @SuppressWarnings("rawtypes")
    public static List removeDuplicateWithOrder(List list) {
        if (list == null) {
            return null;
        }
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * Shows the activity's loading indicator, checks the login and places the call in the
     * background, then closes the indicator and shows a dialog with either the success text or the
     * returned message. The context must be a BaseActivity.
     */
    private static class CallOutTask extends AsyncTask<Void, Void, String> {

        private Context currentContext;

        private Byte callType;
        private String phoneNumber;

        CallOutTask(Context context, Byte callType, String phoneNumber) {
            currentContext = context;
            this.callType = callType;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            ((BaseActivity) currentContext).showLoading(null);
        }

        /**
         * Returns null when the call started, otherwise the manager's cause text, or dialing_fail
         * when the check or the call throws. "11" from validDateAction is treated as a valid login.
         */
        @Override
        public String doInBackground(Void... params) {
            DialManager manager = new DialManager(currentContext);
            try {
                int LOGING_SUCCESS = 11;
                // The result of validDateAction is compared as a string with "11"; any other
                // value, including null, returns before startCall is reached.
                if (!(LOGING_SUCCESS + "").equals(manager.validDateAction(0, ""))) {
                    return manager.getCause();
                }
                if (!manager.startCall(callType, phoneNumber)) {
                    return manager.getCause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return currentContext.getString(R.string.dialing_fail);
            }
            return null;
        }

        @Override
        public void onPostExecute(String string) {
            super.onPostExecute(string);
            ((BaseActivity) currentContext).closeLoading();
            // null from doInBackground means success; any other string, such as a cause from
            // DialManager, becomes the dialog message.
            if (string == null) {
                new AlertDialog.Builder(currentContext)
                        .setTitle(R.string.leave_groupchat_title)
                        .setMessage(R.string.dialing_successful)
                        .setPositiveButton(R.string.ok_btn, null).show();
            } else {
                new AlertDialog.Builder(currentContext)
                        .setTitle(R.string.leave_groupchat_title)
                        .setMessage(string).setPositiveButton(R.string.ok_btn, null)
                        .show();
            }
        }
    }

    /**
     * 根据选中的按钮id设置工作流标题
     *
     * @param selectId   选中的按钮id
     * @param titleTV    显示标题的控件
     * @param titleArray 标题数组
     * @return 设置的标题
     */
    public static String setWorkFlowTitleStr(int selectId, TextView titleTV, String[] titleArray) {
        // An id not listed in the switch leaves the title empty and clears the TextView.
        // titleArray must hold at least 12 entries, since index 11 is read for the initiate
        // button.
        String tmpTitle = "";
        switch (selectId) {
            case R.id.btn_workflow_todohandle:
                tmpTitle = titleArray[5];
                break;
            case R.id.btn_workflow_allwait:
                tmpTitle = titleArray[3];
                break;
            case R.id.btn_workflow_Toinitiate:
                tmpTitle = titleArray[11];
                break;
            case R.id.btn_workflow_processed:
                tmpTitle = titleArray[2];
                break;
            case R.id.btn_workflow_finished:
                tmpTitle = titleArray[1];
                break;
            case R.id.btn_workflow_pigeonhole:
                tmpTitle = titleArray[4];
                break;
            case R.id.btn_workflow_org_wait:
                tmpTitle = titleArray[6];
                break;
            case R.id.btn_workflow_org_backlog:
                tmpTitle = titleArray[7];
                break;
            case R.id.btn_workflow_org_finished:
                tmpTitle = titleArray[10];
                break;
            case R.id.btn_workflow_org_pigeonhole:
                tmpTitle = titleArray[9];
                break;
            case R.id.btn_workflow_addressbook:
                tmpTitle = titleArray[0];
                break;
            case R.id.btn_workflow_draft:
                tmpTitle = titleArray[8];
                break;
        }
        titleTV.setText(tmpTitle);
        return tmpTitle;
    }

}
