/*
 * Runs a Facebook login without setting a layout of its own and turns the outcome into an app
 * account through BMDradenoManager.signUpWithOthers. onCreate registers the login callback on a
 * new CallbackManager, then starts the login when the social-type extra is 11. The SDK's answer
 * arrives in onActivityResult, which forwards it to that manager. On success, a Graph "me" request
 * fetches id, name, email and link, builds the sign-up map, and runs the backend call on a new
 * thread, returning the profile with RESULT_OK if it succeeds. Each failure or cancel path
 * finishes the activity.
 */
package com.dradeno.groovo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class BMSocialLoginActivity extends BMActivity
{
    private static final String TAG = "BMSocialLoginActivity";
    CallbackManager     callbackManager;
    /**
     * Defaults to 11, the only value onCreate handles. onCreate replaces it with the launching
     * intent's extra.
     */
    public int          socialType = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        socialType = getIntent().getIntExtra(BMUIUtils.KEY_EXTRA_SOCIALTYPE, 11);

        Log.v(TAG, "SOCIAL_TYPE ::  " + socialType);
        // The callback must be registered before logInWithReadPermissions is called, because the
        // login outcome is routed through callbackManager to it.
        setFacebookLogin();

        // For any value other than 11 no login starts, so none of the callbacks below runs to
        // finish the activity.
        switch (socialType) {
            case 11:
                Log.d(TAG, "facebook button click");

                // Requests the email and public_profile read permissions. The user may still
                // refuse email, which onCompleted allows for.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                break;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Forwarding to callbackManager is what delivers the login outcome to onSuccess, onCancel
        // or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Facebook ............................
    public void setFacebookLogin()
    {
        // A new manager is created on each onCreate, and the registration below ties
        // LoginManager's callback to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        // The profile is only logged. The data sent to the backend comes from the
                        // Graph response.
                        Profile profile = Profile.getCurrentProfile();
                        if (null!=profile) {
                            Log.d(TAG, "profile: " + profile.toString());
                        }

                        // The token string is captured here so the Graph callback can send it as
                        // external_access_token.
                        final String accessToken = loginResult.getAccessToken().getToken();

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response)
                                    {
                                        try {

                                            Log.d(TAG, "from result: " + object.toString());

                                            // getString throws JSONException if id or name is
                                            // missing, and the catch below turns that into a toast
                                            // and finish. email is optional and stays null when
                                            // absent.
                                            String user_name = object.getString("id");
                                            String full_name = object.getString("name");
                                            String email = null;

                                            if (object.has("email"))
                                                email = object.getString("email");

                                            // The picture URL is built from the Facebook user id,
                                            // requesting a 256 by 256 square image.
                                            String url = String.format("https://graph.facebook.com/v3.0/%s/picture?type=square&width=256&height=256",user_name);

                                            final HashMap<String, Object> signUp = new HashMap<String, Object>();
                                            // email goes through BMUtils.SafeString because it may
                                            // still be null at this point.
                                            signUp.put("email", BMUtils.SafeString(email));
                                            signUp.put("name", full_name);
                                            signUp.put("external_user_id", user_name);
                                            signUp.put("external_access_token", accessToken);
                                            signUp.put("photo", url);

                                            // The backend call runs on its own thread. On success
                                            // result.data goes back under KEY_EXTRA_PROFILE_DATA,
                                            // so it must be Serializable or the cast throws.
                                            // Failure is logged and the activity closes without a
                                            // result.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    BMResult result = BMDradenoManager.getInstance().signUpWithOthers("facebook", signUp);
                                                    if (result.isSuccess()) {
                                                        Intent data = new Intent();
                                                        data.putExtra("KEY_EXTRA_PROFILE_DATA", (Serializable) result.data);

                                                        setResult(Activity.RESULT_OK, data);
                                                        finish();
                                                    } else {
                                                        Log.e(TAG, "Error signUpWithOthers ");
                                                        finish();
                                                    }
                                                }
                                            }).start();

                                        } catch (Exception e) {
                                            // A null object makes object.toString() throw a
                                            // NullPointerException, and that case also ends here.
                                            e.printStackTrace();

                                            Log.e(TAG, "exception: " + e.getLocalizedMessage());

                                            Toast.makeText(getApplicationContext(), "error facebook login ", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // The Graph request returns only the listed fields; email must be listed
                        // for object.has("email") to be true.
                        parameters.putString("fields", "id,name,email,link");
                        request.setParameters(parameters);
                        // executeAsync returns at once, so onSuccess ends before onCompleted runs.
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel()
                    {
                        Log.d(TAG, "");

                        // Finishing without setResult gives the caller RESULT_CANCELED.
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Log.d(TAG, "error: " + exception.toString());

                        Toast.makeText(getApplicationContext(), "error facebook login ", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
}
