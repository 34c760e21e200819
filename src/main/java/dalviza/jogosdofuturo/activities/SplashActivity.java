/*
 * Startup runs LoadApplicationData on the shared application data, then opens the main menu and
 * finishes itself. After a successful load, SaveToMemory runs, and a failure there is only logged.
 * If loading throws, ReadFromMemory runs instead and a dialog reports the server error; both its
 * Ok button and cancelling lead to the menu.
 */
package dalviza.jogosdofuturo.activities;

import dalviza.jogosdofuturo.classes.ApplicationClass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/*
* Custom splashscreen that takes care of loading application data.
* if loading the data fails an alert dialog will be used to inform the user of the error.
* And in the onClick an Intent is used to change activitys.
* */
public class SplashActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((ApplicationClass)getApplication()).getApplicationData().LoadApplicationData(getApplicationContext());
            // The nested try keeps a failed save from reaching the outer catch, so a good load
            // still goes straight to the menu.
            try {
                ((ApplicationClass)getApplication()).getApplicationData().SaveToMemory(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            goToMainMenu();
        }catch(Exception e){
            // A failed ReadFromMemory is only logged; the error dialog is still shown.
            try {
                ((ApplicationClass)getApplication()).getApplicationData().ReadFromMemory(getApplicationContext());
            } catch (Exception m) {
                m.printStackTrace();
            }
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("Erro - Servidor").setMessage("Não se conseguiu estabelecer a ligação ao servidor,"
                    + " por esse motivo o uso da aplicação poderá ser limitada.")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Dismissing the dialog without pressing Ok still continues to the menu.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            goToMainMenu();
                        }
                    })
                    .setPositiveButton(
                            "Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goToMainMenu();
                                }
                            }).create().show();
        }
    }
    private void goToMainMenu(){
        Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so it is not shown again.
        finish();
    }
}
