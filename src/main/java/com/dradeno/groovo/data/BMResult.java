/*
 * Wraps one synchronous Fast Android Networking JSON call in a result object. requestDradenoApi
 * calls a builder's build() method by reflection and runs the request, while
 * builtRequestDradenoApi runs a request that is already built. Both pass the response and apiName
 * to resultFromResponse. On success, Gson fills a new instance from the body and the raw
 * JSONObject is kept. On failure, an empty instance holds the ANError and an error_code read from
 * the error body. isSuccess combines the network outcome with a flag set by setErrorForce, and
 * showAlertWithErrorMessage turns errorCodeFromServer into a toast or a retry popup.
 */
package com.dradeno.groovo.data;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.error.ANError;
import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.widget.BMToastBar;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BMResult<T> {
    
    public static final String TAG = BMResult.class.getSimpleName();

    public static final boolean ENABLE_BODY_LOG = true;
    public static final boolean ENABLE_HEADER_LOG = false;

    private static final int NO_SERVER_ERROR = -1;
    private static final int BM_ERROR_EXSIST_EMAIL = 11001;
    private static final int BM_ERROR_DUPLICATED_USERNAME = 11003;
    private static final int BM_ERROR_INVALID_PASSWORD = 12001;
    private static final int BM_ERROR_EXPIRED_TOKEN = 12002;
    private static final int BM_ERROR_NO_EXSIST_EMAIL = 13001;

    /**
     * On success Gson fills these public fields from body keys with the same names, since no
     * naming policy is set; keys absent from the body leave the defaults (0 or null).
     */
    public int errorCodeFromServer;
    public String duration;
    public ArrayList<T> datas;
    public T data;
    public String nextUrl;
    public String timestamp;
    private String date;

    public String after;
    public JSONObject responseJson;

    public String apiName;
    private ANError error;

    private ANResponse<JSONObject> response;

    /**
     * Set only by setErrorForce; it lets a caller mark an HTTP success as a failure.
     */
    private Boolean errorForce = false;
    private String forceErrorMessage;

    /**
     * True only when the network call succeeded and no forced error was set; relies on response
     * being assigned by resultFromResponse.
     */
    public Boolean isSuccess() {
        return response.isSuccess() && !errorForce;
    }

    public JSONObject getResult() {
        return responseJson;
    }

    public ANResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return String.format("duration:%s", duration);
    }

    public ANError getError() {
        return error;
    }

    @SuppressWarnings("unused")
    public int getErrorCode() {
        // error is assigned only in the failure branch of resultFromResponse.
        return error.getErrorCode();
    }

    /***************************** Static method ***************************************/
    @SuppressWarnings("unchecked")
    static public final BMResult requestDradenoApi(Object builder, String apiName) {

        Date now = new Date();
        ANResponse response = null;
        
        try {
            long start = System.currentTimeMillis();
            // builder is a request builder whose build() produces the ANRequest
            Method methodBuild = builder.getClass().getDeclaredMethod("build");
            // getDeclaredMethod sees only a build() declared directly on the builder's runtime
            // class, not an inherited one. Any lookup, access or invocation failure is printed and
            // leaves response null.
            ANRequest req = (ANRequest) methodBuild.invoke(builder);
            // executeForJSONObject blocks until the call completes, so this must run off the main
            // thread.
            response = req.executeForJSONObject();
            // The elapsed time is only logged; the duration field is not set here.
            long duration = System.currentTimeMillis() - start;
            Log.v(TAG, apiName + ", duration : " + duration);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultFromResponse(response, now, apiName, false);
    }

    @SuppressWarnings("unused")
    static public final BMResult builtRequestDradenoApi(ANRequest request, String apiName) {
        Date now = new Date();

        ANResponse response = null;
        try {
            response = request.executeForJSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return resultFromResponse(response, now, apiName, false);
    }

    static public final BMResult resultFromResponse(ANResponse<JSONObject> response, Date now, String apiName, boolean enableLog) {

        BMResult result;

        if (response.isSuccess()) {
            Gson gson = new GsonBuilder().create();
            try {
                // The target is the raw BMResult class, so with T erased Gson turns JSON objects
                // in data or datas into its generic map types rather than a concrete T.
                result = gson.fromJson(response.getResult().toString(), BMResult.class);
                result.responseJson = response.getResult();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "response is not json:");
                Log.e(TAG, "response: " + response);

                // A body Gson can't map yields an empty instance without responseJson, yet
                // isSuccess still reports true because the response itself succeeded.
                result = new BMResult();
            }
            result.apiName = apiName;
        } else {
            printANError(response.getError(), apiName);
            result = new BMResult();
            result.error = response.getError();
            // -1 stays unless the error body yields a code; showAlertWithErrorMessage maps it to
            // FAILED_TO_LOAD_2 with a retry popup.
            result.errorCodeFromServer = NO_SERVER_ERROR;
            result.apiName = apiName;
            
            if (result.error != null) {
                String errorStr = result.error.getErrorBody();
                Log.w(TAG, "from server, error body: " + errorStr);
                if (errorStr != null) {
                    try {
                        JSONObject json = new JSONObject(errorStr);
                        // For example, the error body {"error_code":12002} gives 12002, which
                        // later shows the THIS_EMAIL_IS_2 toast.
                        result.errorCodeFromServer = BMUtils.getInt(json, "error_code");
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // Attached in both branches because isSuccess and getResponse read it.
        result.response = response;

        Log.d(TAG, "\n=============== API RESPONSE BODY ==================" );
        Log.d(TAG, String.format("%s result: %b", apiName, result.isSuccess()));
        Log.d(TAG, "====================================================\n" );
        
        return result;
    }

    /**
     * Marks the result failed even after a successful response, and keeps the message for
     * getForceErrorMessage.
     */
    public void setErrorForce(String message) {
        this.errorForce = true;
        this.forceErrorMessage = message;
        Log.w(TAG, "error force: " + message);
    }
    
    public String getForceErrorMessage() {
        return this.forceErrorMessage;
    }

    // 에러가 발생 시 에러타입에 따른 팝업창을 만들어주는 부분
    public void showAlertWithErrorMessage(Context context, BMResult.RetryHandler retryHandler) {
        String message;
        // Codes 13001 and 12002 share one message; any code not listed, including 0 from a
        // successful parse, falls to FAILED_TO_UPDATE.
        switch (errorCodeFromServer) {
            case NO_SERVER_ERROR:
                message = BMMainApplication.getContext().getResources().getString(R.string.FAILED_TO_LOAD_2);
                break;
            case BM_ERROR_EXSIST_EMAIL :
                message = BMMainApplication.getContext().getResources().getString(R.string.THIS_EMAIL_IS);
                break;
            case BM_ERROR_DUPLICATED_USERNAME :
                message = BMMainApplication.getContext().getResources().getString(R.string.THIS_USERNAME_ISNT);
                break;
            case BM_ERROR_INVALID_PASSWORD :
                message = BMMainApplication.getContext().getResources().getString(R.string.INVALID_ID_OR);
                break;
            case BM_ERROR_NO_EXSIST_EMAIL :
            case BM_ERROR_EXPIRED_TOKEN:
                message = BMMainApplication.getContext().getResources().getString(R.string.THIS_EMAIL_IS_2);
                break;
            default:
                message = BMMainApplication.getContext().getResources().getString(R.string.FAILED_TO_UPDATE);
                break;
        }

        showPopup(context, message, errorCodeFromServer, retryHandler);

        Log.w(TAG, "displayed error message: " + message);
    }

    private void showPopup(Context context,  String errorMessage, int errorCodeFromServer, BMResult.RetryHandler retryHandler) {
        // Known server error codes get a toast; everything else gets a popup with retry.
        String message = errorMessage;
        // These five codes are exactly the named cases of the switch. -1 and unknown codes go to
        // the popup, the only path that uses retryHandler.
        if (errorCodeFromServer == BM_ERROR_EXSIST_EMAIL
                || errorCodeFromServer == BM_ERROR_INVALID_PASSWORD
                || errorCodeFromServer == BM_ERROR_EXPIRED_TOKEN
                || errorCodeFromServer == BM_ERROR_NO_EXSIST_EMAIL
                || errorCodeFromServer == BM_ERROR_DUPLICATED_USERNAME) {
            BMToastBar toastBar = BMToastBar.makeText(context, message, BMToastBar.LENGTH_SHORT);
            toastBar.show();
        } else {
            BMUIUtils.errorMessagePopup(context, message, retryHandler);
        }
    }
    
    /**
     * Callback handed to BMUIUtils.errorMessagePopup; the toast path never uses it.
     */
    public interface RetryHandler {
        void retry();
    }
    
    static public void printANError(ANError error, String apiName) {
        
        Log.e(TAG, "---------------API Error -------------");
        Log.w(TAG, "api: " + apiName);
        // A zero code means no response code was recorded, so the detail is logged first;
        // otherwise the code, then the body and the detail.
        if (error.getErrorCode() != 0) {
            Log.w(TAG, "onError errorCode : " + error.getErrorCode());
            Log.w(TAG, "onError errorBody : " + error.getErrorBody());
            Log.w(TAG, "onError errorDetail : " + error.getErrorDetail());
        } else {
            Log.w(TAG, "onError errorDetail : " + error.getErrorDetail());
            Log.w(TAG, "onError errorBody : " + error.getErrorBody());
        }
        Log.e(TAG, "--------------- end -------------");
    }
}
