/*
 * Application subclass that, at process start, sets up Crashlytics, stores itself in a static
 * field and creates one GoogleApiHelper shared through static getters. The getters only give real
 * values once onCreate has run.
 */
package org.tallario.mobime;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.tallario.mobime.services.GoogleApiHelper;

/**
 * Application class extended to create an instance of its self.
 */
public class MobimeApp extends Application{

    private static MobimeApp mInstance;
    private static GoogleApiHelper mGoogleApiHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        setFabric();
        mInstance = this;

        //Init Google Api Helper
        mGoogleApiHelper = new GoogleApiHelper(this);
    }

    private void setFabric(){
        try {
             Fabric.with(this, new Crashlytics());
        }catch(Exception e){
            Log.e(TAG, "Error while initializing Fabric");
        }
    }
    private static final String TAG = MobimeApp.class.getSimpleName();

    public static synchronized MobimeApp getInstance() {
        return mInstance;
    }

    public GoogleApiHelper getGoogleApiHelperInstance(){
        return mGoogleApiHelper;
    }

    public static GoogleApiHelper getGoogleApiHelper(){
        // Throws NullPointerException if called before onCreate has stored the instance.
        return MobimeApp.getInstance().getGoogleApiHelperInstance();
    }

}
