package com.velnovel.android.mdm.engine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command line through a script file and keeps its exit code (KEInterface's rule commands).
 * As root the script runs under su, which a device without root refuses.
 */
class ShellCommandThread extends Thread {

    private final File scriptFile;
    private final String script;
    private final StringBuilder errorOutput;
    private final boolean asRoot;
    private Process process = null;

    public int exitCode = -1;

    ShellCommandThread(File scriptFile, String script, StringBuilder errorOutput, boolean asRoot) {
        this.scriptFile = scriptFile;
        this.script = script;
        this.errorOutput = errorOutput;
        this.asRoot = asRoot;
    }

    @Override
    public void run() {
        try {
            FileWriter writer = new FileWriter(scriptFile);
            try {
                writer.write(script);
                writer.write("\n");
            } finally {
                writer.close();
            }
            String path = scriptFile.getAbsolutePath();
            String[] command = asRoot ? new String[] { "su", "-c", "sh " + path } : new String[] { "sh", path };
            Process p = Runtime.getRuntime().exec(command);
            synchronized (this) {
                process = p;
            }
            InputStream err = p.getErrorStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = err.read(buffer)) > 0) {
                errorOutput.append(new String(buffer, 0, read));
            }
            exitCode = p.waitFor();
        } catch (IOException e) {
            errorOutput.append(e.getMessage());
        } catch (InterruptedException e) {
            // destroy() ends the process
        } finally {
            destroy();
        }
    }

    /** Ends the script's process if it still runs. */
    public synchronized void destroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
