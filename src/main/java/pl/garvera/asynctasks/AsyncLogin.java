/*
 * Logs in with a Facebook or Gmail token on a background thread, stores the returned auth token
 * and point values in Preferences, and reports the outcome to a LoginCallback on the UI thread.
 * The constructor requires a non-empty token. execute() takes the service name as its first
 * argument: "Facebook" in any case selects Facebook, and anything else selects Gmail.
 * doInBackground collects failures in a ReturnValue instead of throwing, and onPostExecute maps
 * that value to success, cancellation or failure. The callback and the context are held through
 * weak references, so a result whose receiver is gone is dropped.
 */
package pl.garvera.asynctasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.LoginResponse;
import pl.garvera.enums.ErrorCode;
import pl.garvera.enums.PointsValues;
import pl.garvera.utils.Preferences;

/**
 * Background task that logs in user
 *
 */
public class AsyncLogin extends AsyncTask<String, Void, ReturnValue<Void>> {

    private static final String TAG = AsyncLogin.class.getSimpleName();
    private String accessToken;

    /**
     * Held weakly so a running task does not keep its caller alive. setCallback can point it at a
     * new receiver.
     */
    private WeakReference<LoginCallback> callback;
    private WeakReference<Context> context;
    

    public interface LoginCallback {

        public void onLoginCallbackSuccess();

        public void onLoginCallbackCancelled();

        public void onLoginCallbackFailed(Exception e);
    }

    public AsyncLogin(String accessToken, LoginCallback callback, Context context) {
        // Fails at construction on a null or empty token, before any request is built.
        if (accessToken == null || accessToken.length() == 0) {
        	System.out.println("if null");
            throw new IllegalArgumentException("Missing Facebook Token");
        }

        this.accessToken = accessToken;
        this.callback = new WeakReference<LoginCallback>(callback);
        this.context = new WeakReference<Context>(context);
    }

    /*
     * Sends the login request to the web service
     */
    @Override
    protected ReturnValue<Void> doInBackground(String... params) {
        ReturnValue<Void> ret = new ReturnValue<Void>();
        
        String sendUrl="";
        // params[0] must be non-null. Any other value, such as "Gmail" or "google", builds the
        // gmail_token request.
        if (params[0].equalsIgnoreCase("Facebook"))
        {
        	sendUrl= "https://api.stationprices.example/api/user/user_login?&service=facebook&facebook_token=" + Uri.encode(accessToken);
        }
        else
        {
        	sendUrl= "https://api.stationprices.example/api/user/user_login?&service=gmail&gmail_token=" + Uri.encode(accessToken);
        }
        // The extra version parameter is appended for both services.
        sendUrl += "&new_version=above1.1";
      
        try {
           ConnectionManager connection = new ConnectionManager(sendUrl,
                   ConnectionManager.MethodType.POST, null);
           
           TypeToken<LoginResponse> typeToken =
                   new TypeToken<LoginResponse>() {
                   };
           LoginResponse response = connection.performHTTPConnection(typeToken);
           // A reply with success false is wrapped as an INVALID_TOKEN WsException, but it is
           // stored through setException, so isWSException stays false for it.
           if (!response.isSuccess()) {
        	   System.out.println("if null");
               ret.setException(new WsException(ErrorCode.INVALID_TOKEN, "Bad request: " + response.isSuccess()));
           }
           else
           {
        	   System.out.println("not  null");
        	   // The context may have been collected while the request ran. In that case nothing
        	   // is stored and the login is reported as failed.
        	   if(context.get()!=null){
            // The service name from params[0] is stored alongside the token.
            Preferences.getInstance(context.get()).setAuthToken(response.getData().getAuth_token(),params[0]);
            System.out.println("response.getData().getPoints()>>   "+response.getData().getPoints());
            if(response.getData().getPoints()!=null)
            savePointsValues(response.getData().getPoints());
        	   }
        	   else
        	   {
        		   ret.setException(new IllegalStateException("Context became null"));
        	   }
        	   
           }
           
        } catch (IllegalStateException e) {
            Log.e(TAG, "Connection has to be reastarted");
            // Connection restarts and the missing-context case both end up in the plain exception
            // slot.
            ret.setException(e);
        } catch (IOException e) {
            Log.e(TAG, "Connection failed", e);
            ret.setException(e);
        } catch (WsException e) {
            Log.e(TAG, "WSException", e);
            // Only a WsException thrown by the connection fills the separate slot that
            // onPostExecute checks first.
            ret.setWsException(e);
        }
        return ret;
    }

    /*
     * Stores point values received from the server
     */
    private void savePointsValues(List<LoginResponse.Points> points) {
        for (LoginResponse.Points p : points) {
            PointsValues value;
            try {
                // valueOf matches constant names exactly and is case-sensitive. An unknown action
                // throws, and that entry is skipped.
                value = PointsValues.valueOf(p.getAction());
            } catch (IllegalArgumentException e) {
                continue; // an action this version of the app does not know
            }
          
            System.out.println("?>>>>>NVBN?VBN?V"+p.getPoints_new());
            // Stores the entry's getPoints value under the matched action.
            Preferences.getInstance(context.get()).setPointsValue(value, p.getPoints());
        }   
    }

    /*
     * Callback
     */
    @Override
    protected void onPostExecute(ReturnValue<Void> result) {
        if (callback.get() != null) {
            // A null result is reported as a cancellation.
            if (result == null) {
                callback.get().onLoginCallbackCancelled();
            } else if (result.isSuccessful()) {
                callback.get().onLoginCallbackSuccess();
            } else {
                // When a WsException is present, it is passed on in preference to the plain
                // exception.
                callback.get().onLoginCallbackFailed(result.isWSException() ? result.getWsException() : result.getException());
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Runs in place of onPostExecute when the task was cancelled.
        if (callback.get() != null) {
            callback.get().onLoginCallbackCancelled();
        }
    }

    /**
     * Only the weak reference is replaced. A result that arrives later goes to the new callback.
     */
    public void setCallback(LoginCallback newCallback) {
        callback = new WeakReference<LoginCallback>(newCallback);
    }
}
