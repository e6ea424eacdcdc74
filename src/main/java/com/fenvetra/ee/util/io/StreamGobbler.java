package com.fenvetra.ee.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Daemon thread reading a stream (e.g. the output of a process) to its end, so that the process
 * does not block on a full pipe. The lines read are logged at FINE.
 */
public class StreamGobbler extends Thread
{
    private static final Logger logger = Logger.getLogger(StreamGobbler.class.getName());

    private final InputStream in;

    public StreamGobbler(InputStream in, String name)
    {
        super(name);
        this.in = in;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset())))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(getName() + ": " + line);
                }
            }
        }
        catch (IOException e)
        {
            logger.log(Level.FINE, getName() + " stopped reading", e);
        }
    }
}
