package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMAppManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import stubserver.TestServers;

/**
 * Facebook login after the SDK's answer. Facebook's login screen and Graph API are a sign-in
 * service that is not here: the test hands the SDK a token as its login screen would, keeps the
 * Graph requests the SDK queues on its executor instead of sending them, and answers the "me"
 * request itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BMSocialLoginActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    /** The request with the given fields among the Graph tasks (AsyncTask futures) the SDK queued. */
    private static GraphRequest queued(List<Runnable> tasks, String fields) throws Exception {
        Field requests = GraphRequestAsyncTask.class.getDeclaredField("requests");
        requests.setAccessible(true);
        for (Runnable task : tasks) {
            Field outer;
            try {
                outer = task.getClass().getDeclaredField("this$0");
            } catch (NoSuchFieldException notAnAsyncTask) {
                continue;
            }
            outer.setAccessible(true);
            if (!(outer.get(task) instanceof GraphRequestAsyncTask)) {
                continue;
            }
            for (GraphRequest request : (GraphRequestBatch) requests.get(outer.get(task))) {
                if (fields.equals(request.getParameters().getString("fields"))) {
                    return request;
                }
            }
        }
        return null;
    }

    @Test
    public void facebookAnswerSignsUpWithTheServer() throws Exception {
        // Android starts the SDK's init provider before the app; Robolectric leaves providers to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Executor executor = FacebookSdk.getExecutor();
        List<Runnable> queued = new CopyOnWriteArrayList<>();
        FacebookSdk.setExecutor(queued::add);
        BMSocialLoginActivity login = Robolectric.buildActivity(BMSocialLoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(login);
        Intent facebook = shadow.getNextStartedActivityForResult().intent;

        // The login screen's answer, in the SDK's own form: a token for the asked permissions.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "1000",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method createTokenResult = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, token));
        shadow.receiveResult(facebook, Activity.RESULT_OK, answer);

        GraphRequest me = queued(queued, "id,name,email,link");
        FacebookSdk.setExecutor(executor);
        JSONObject graph = new JSONObject().put("id", "1000").put("name", "Lee Park").put("email", "lee.park@example.com");
        me.getCallback().onCompleted(new GraphResponse(me, null, graph.toString(), graph));
        BMAccountActivitiesTest.waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BMProfile profile = (BMProfile) shadow.getResultIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
        assertEquals("Lee Park", profile.name);
        assertEquals(profile.id, BMAppManager.getInstance().getProfile().id);
    }
}
