/*
 * Creates one ApplicationData when the process starts, which starts its refresh thread, and
 * returns it through getApplicationData.
 */
package dalviza.jogosdofuturo.classes;

import android.app.Application;

public class ApplicationClass extends Application {

    private ApplicationData applicationData;

    public ApplicationClass()
    {

    }

    public ApplicationData getApplicationData()
    {
        return applicationData;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        applicationData = new ApplicationData(this);
    }
}
