/*
 * Runs the Eclipse plugin install on its own thread and mirrors its progress in the installer.
 * install turns the source, target and log directory variables into files, starts an
 * EclipseInstallThread that reports to an EclipseInstallListener, and polls the listener every 50
 * ms to copy its step and percentage to the progress display. Afterwards the status variable
 * becomes SUCCESS if the listener counted no errors and ERRORS otherwise; uninstall does nothing.
 */
package com.qualara.install.ia;

import com.qualara.utils.install.EclipseInstallListener;
import com.qualara.utils.install.EclipseInstallThread;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class InstallEclipsePlugins extends CustomCodeAction
{   
    /**
     * These have the same values as the IEP constants in IAInstallerVars, so both must be kept in
     * step.
     */
    public static final String VARIABLE_IEP_STATUS = "$VAR_IEP_STATUS$";
    public static final String VARIABLE_IEP_LOGDIR = "$VAR_IEP_LOGDIR$";
    public static final String VARIABLE_IEP_SRCDIR = "$VAR_IEP_SRCDIR$";
    public static final String VARIABLE_IEP_TGTDIR = "$VAR_IEP_TGTDIR$";
    /**
     * Read with getValue rather than substitute on every poll to fill the progress description.
     */
    public static final String MESSAGE_IEP_KEY = "ECLIPSE_MESSAGE";
    
    public void install(InstallerProxy ip)
    {
        long sleepDuration = 50;
        ip.setProgressPercentage(0.0f);
        
        try {
            File src = new File(ip.substitute(VARIABLE_IEP_SRCDIR));
            File tgt = new File(ip.substitute(VARIABLE_IEP_TGTDIR));
            File log = new File(ip.substitute(VARIABLE_IEP_LOGDIR));
            
            EclipseInstallListener listener = new EclipseInstallListener(ip.substitute(VARIABLE_IEP_LOGDIR));
            
            EclipseInstallThread iThread = new EclipseInstallThread(listener, src, tgt, log);
            iThread.setPriority(Thread.MAX_PRIORITY);
            iThread.start();

            // Polling ends at whichever comes first: the thread finishing or the listener
            // reporting 100 percent.
            while (iThread.isAlive() && listener.getPercent_complete() < 100)
            {
                Thread.sleep(sleepDuration);
                
                ip.setProgressDescription(ip.getValue(MESSAGE_IEP_KEY));
                ip.setProgressStatusText(listener.getCurrent_step());
                ip.setProgressPercentage(listener.getPercent_complete());
            }
            
            if (listener.getError_count() == 0) {
                ip.setVariable(VARIABLE_IEP_STATUS, "SUCCESS");
            } else {
                ip.setVariable(VARIABLE_IEP_STATUS, "ERRORS");
            }
            
        } catch (InterruptedException ie) {
            // Any failure while setting up or polling, including an interrupted sleep, sets the
            // status to ERRORS.
            ip.setVariable(VARIABLE_IEP_STATUS, "ERRORS");
        } catch (IOException  ioe) {
            ip.setVariable(VARIABLE_IEP_STATUS, "ERRORS");        
        } catch (Exception e) {
            ip.setVariable(VARIABLE_IEP_STATUS, "ERRORS");        
            
        }
        
    }

    public void uninstall(UninstallerProxy uip)
    {
    }

    public String getInstallStatusMessage()
    { return "Running the Eclipse Plugins Install"; }

    public String getUninstallStatusMessage()
    { return null; }

}
