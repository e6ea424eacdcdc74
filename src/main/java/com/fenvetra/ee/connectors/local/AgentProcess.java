package com.fenvetra.ee.connectors.local;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that launches one machine's agent JVM and copies its output into logs/agentOut.log until
 * destroyAgent is called.
 */
final class AgentProcess extends Thread
{
    private final long machineId;
    private final String machineInternalName;
    private final File agentInstallDir;
    private volatile Process process;
    private volatile boolean isDestroyed = false;
    private FileOutputStream fos = null;

    /**
     * Main constructor. Creates a new instance of this class based on the args.
     */
    public AgentProcess(long machineId, String machineInternalName, File agentInstallDir)
    {
        this.machineId = machineId;
        this.machineInternalName = machineInternalName;
        this.agentInstallDir = agentInstallDir;
    }

    /**
     * Creates a new, unstarted instance with the same settings as this one.
     */
    public AgentProcess createNewInstance()
    {
        // A Thread can be started only once, so running the agent again needs a fresh instance
        // with the same settings.
        return new AgentProcess(this.machineId, this.machineInternalName, this.agentInstallDir);
    }

    /**
     * Returns the machine id that was set on this instance.
     */
    public long getMachineId()
    {
        return this.machineId;
    }

    @Override
    public void run()
    {
        super.run();

        //Run the machine agent from the install directory.
        ProcessBuilder processBldr = new ProcessBuilder("java", "-Dsingularity.install.dir=" + this.agentInstallDir.getAbsolutePath(),
                "-Dappdynamics.agent.uniqueHostId=" + this.machineInternalName, "-Dappdynamics.agent.enableOrchestration=true",
                "-Dappdynamics.agent.enableVirtualizationResolvers=false",
                "-cp", this.agentInstallDir.getAbsolutePath() + File.separator + "machineagent.jar",
                "com.fenvetra.ee.agent.systemagent.SystemAgent");
        processBldr.directory(this.agentInstallDir);
        // Merges stderr into stdout so the single read loop below captures both streams.
        processBldr.redirectErrorStream(true);
        System.out.println("Starting the agent of machine [id:" + this.machineId + "]");

        //Starts the process and keeps reading its output in this thread.
        try
        {
            this.process = processBldr.start();
            byte[] buffer = new byte[1024];

            sleep(2000);
            
            //Creating output stream to store agent logs.
            File file = new File(agentInstallDir,"logs" + File.separator + "agentOut.log");
            if(!file.exists()) {
        		// createNewFile throws if the logs directory is missing; that exception reaches
        		// the catch and ends this thread.
        		file.createNewFile();
            }
            fos = new FileOutputStream(file);
            
            //Retrieve the input stream and continue reading until the agent is destroyed.
            InputStream in = this.process.getInputStream();
            while(!this.isDestroyed)
            {
                //Sleep for 5 seconds before reading
                sleep(5000);
                
                //Writing into the log file
                int available;
                while((available = in.available()) > 0)
                {
                    int read = in.read(buffer, 0, Math.min(available, buffer.length));
                    if(read <= 0) break;
                    fos.write(buffer, 0, read);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            System.out.println("Exiting agent process at " + this.machineId);
            this.closeStream();
        }
    }
    
    private void closeStream() {
        if(fos != null) {
        	try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Call to destroy the agent process.
     */
    public void destroyAgent()
    {
        this.isDestroyed = true;
        // Wakes the run thread from sleep so it leaves the loop now rather than after up to 5
        // seconds.
        this.interrupt();
        if (this.process != null)
        {
            try
            {
                System.out.println("Destroying the process...");
                this.process.destroy();
                // Waits for the process to exit before the log stream is closed.
                this.process.waitFor();
                System.out.println("Process destroyed. ");
            }
            catch (Exception e)
            {
                //ignore as we are done.
            }
            finally {
            	closeStream();
            }
        }
    }
}
