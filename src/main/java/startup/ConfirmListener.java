package startup;

import app.archive.Account;
import app.archive.CredentialStore;

import com.bridalix.probe.server.Probe;
import com.bridalix.probe.util.ConsoleReader;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.windows.systray.WindowsTrayIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Event handler for confirm/quit button presses on the startup window.
 */
class ConfirmListener implements ActionListener {

    private final StartupWindow window;
		
    /**
     * Instantiates a new confirm listener for the given window.
     * 
     * @param window The window for which to handle the events
     */
    ConfirmListener(StartupWindow window) {
        this.window = window;
    }
		
    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().trim().equalsIgnoreCase(I.I_2.I(-14544))) {
            applyPassword();
        } else {
            exitApplication();        
        }
    }


    //----------------------------------------------------------------------
    // Private event handling methods
    //----------------------------------------------------------------------
    private void applyPassword() {
        

        // Without the account nothing can be stored, so the press is ignored with no message.
        if (CredentialStore.getSingleton().find(I.I_2.I(6875)) == null) {
            return;
        }        
        


        // get the account
        Account account = CredentialStore.getSingleton().find(I.I_2.I(6875));

        // Fail if the password equals the account key
        if(StartupWindow.getPassword().getText().trim().equalsIgnoreCase(I.I_2.I(6875))){

            StartupWindow.getPassword().setText("");
            StartupWindow.getConfirmPassword().setText("");
            StartupWindow.getStatusLabel().setForeground(Color.red);
            StartupWindow.getStatusLabel().setText(I.I_2.I(-12102));
            StartupWindow.getPassword().requestFocus();

        // Fail if no password at all is entered 
        } else if (StartupWindow.getPassword().getText().equalsIgnoreCase("")){

            StartupWindow.getPassword().setText("");
            StartupWindow.getConfirmPassword().setText("");
            StartupWindow.getStatusLabel().setForeground(Color.red);
            StartupWindow.getStatusLabel().setText(I.I_2.I(-12070));
            StartupWindow.getPassword().requestFocus();

        // Fail if password and confirm password does not match 
        } else if (!StartupWindow.getPassword().getText().equals(StartupWindow.getConfirmPassword().getText())){

            StartupWindow.getPassword().setText("");
            StartupWindow.getConfirmPassword().setText("");
            StartupWindow.getStatusLabel().setForeground(Color.red);
            StartupWindow.getStatusLabel().setText(I.I_2.I(-12043));
            StartupWindow.getPassword().requestFocus();
            
        // Save the password if non-empty and confirmed 
        } else {
        
        // trim() never returns null, so this always yields the trimmed text.
        String password = ((StartupWindow.getPassword().getText().trim() == null) ? "" : StartupWindow.getPassword().getText().trim());
        boolean validPassword = new ConsoleReader().isAllowedChars(password);

        if ( !validPassword ) {

            StartupWindow.getPassword().setText("");
            StartupWindow.getConfirmPassword().setText("");
            StartupWindow.getStatusLabel().setForeground(Color.red);
            StartupWindow.getStatusLabel().setText( I.I_2.I(-12531) );
            StartupWindow.getPassword().requestFocus();

        } else {

            // Store the hashed password
            account.setValue( CredentialStore.hash(password) );
            
            // A failed save is only logged, and startup continues with the credential held in
            // memory.
            try {
            	CredentialStore.getSingleton().save();
            } catch (IOException e ) {
            	Logger.getInstance().info(I.I_2.I(-12026) + e.getMessage() + I.I_2.I(29696));
            }            

            // select profile
            final String profile = String.valueOf(StartupWindow.getProfileChoice().getSelectedIndex() + 1);	

            StartupWindow.logMessage(profile);
            // The window is disposed before the probe starts so it cannot be confirmed a second
            // time.
            window.dispose();

            if (StartupWindow.getLogWindow(window) != null) {                
                StartupWindow.getLogWindow(window).refreshList(Integer.parseInt(profile));                
                StartupWindow.getLogWindow(window).show();
                StartupWindow.getLogWindow(window).toFront();                
            }

            Probe.start(Integer.parseInt(profile), false);

            Probe.launchViewer(); 

        } // valid PW
        } // !Empty password
    } // fun

    private void exitApplication() {
        try {
            WindowsTrayIcon.cleanUp();
        } catch (UnsatisfiedLinkError e) {
            // If (for some reason) we cannot remove the icon, not much
            // we can do - let's just exit
            Logger.getInstance().info( I.I_2.I(-12127) + e.getMessage() );
        }

        System.exit(0);
    }    
}
