package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persistence location of a device.<br>
 * The general idea is to have location where all streams of one device are collected either in a document directory 
 * or in a db instance.
 */
public final class Persistence {

    public static final String TRACE_DIRECTORY = "deviceTrace/";
    public static final String FIRMWARE_DIRECTORY = "firmware/";
    public static final String ERROR_ANALYSIS = "errorAnalysis/";
    public static final String LOG_DIRECTORY = "logs/";
    public static final String CCDM_IMAGE_DIRECTORY = "images/";
    public static final String DB_DIRECTORY = "db/";
    private final Logger logger;
    private final String deviceId;
    /**
     * the directory for all devices
     */
    private final String rootDir;

    /**
     * For <i>RM3 CCDM</i> the {@link #absCcdmImageDir} contains <i>absolute</i> file paths,
     * else it is normal <i>relative</i> path like {@link #TRACE_DIRECTORY}.
     */
    private volatile String absCcdmImageDir = CCDM_IMAGE_DIRECTORY;
    /**
     * True makes {@link #closeStreamSilentlyAndForceToDisk(OutputStream)} flush, force to disk and close in a
     * separate thread.
     */
    public static volatile boolean ASYNC_FORCED_FLUSH = Boolean.parseBoolean(System.getProperty("asyncForcedFlush", "false"));

    public Persistence(String rootDir, String deviceId, String logOrigin) {
        this(new PersistenceDirectoryLayout(), rootDir, deviceId, logOrigin);
    }

    public Persistence(PersistenceDirectoryLayout directoryLayout, String rootDir, String deviceId, String logOrigin) {
        this.deviceId = deviceId;
        this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".persistence.Persistence");
        this.rootDir = rootDir;
        logger.fine("directory layout = " + directoryLayout);
        prepareBasisDirectories(rootDir);
        // rootDir is concatenated without a separator and must end with one. For example, "data/"
        // with "RM3_POS_0" gives "data/RM3_POS_0/deviceTrace/". mkdirs failures are only logged,
        // never thrown.
        File deviceDir = new File(rootDir + deviceId);
        if (!deviceDir.exists()) {
            logger.fine("creating subdir " + deviceId);
            boolean success = deviceDir.mkdirs();
            logger.fine("returns " + success);
        }

        if (directoryLayout.isDeviceTraceDir()) {
            File traceDir = new File(rootDir + deviceId + "/" + TRACE_DIRECTORY);
            if (!traceDir.exists()) {
                logger.fine("creating subdir " + traceDir);
                boolean success = traceDir.mkdirs();
                logger.fine("returns " + success);
            }
        }
        if (directoryLayout.isFirmwareDir()) {
            // Firmware and db directories sit directly under rootDir and are shared by all
            // devices. The other directories are per device.
            File firmwareDir = new File(rootDir + "/" + FIRMWARE_DIRECTORY);
            if (!firmwareDir.exists()) {
                logger.fine("creating subdir " + firmwareDir);
                boolean success = firmwareDir.mkdirs();
                logger.fine("returns " + success);
            }
        }
        if (directoryLayout.isErrorAnalysisDir()) {
            File errorAnalysis = new File(rootDir + deviceId + "/" + ERROR_ANALYSIS);
            if (!errorAnalysis.exists()) {
                logger.fine("creating subdir " + errorAnalysis);
                boolean success = errorAnalysis.mkdirs();
                logger.fine("returns " + success);
            }
        }
        if (directoryLayout.isDbDir()) {
            File dbDir = new File(rootDir + DB_DIRECTORY);
            if (!dbDir.exists()) {
                logger.fine("creating subdir " + dbDir);
                boolean success = dbDir.mkdirs();
                logger.fine("returns " + success);
            }
        }
        if (directoryLayout.isImagesDir()) {
            File ccdmImageDir = new File(rootDir + deviceId + "/" + CCDM_IMAGE_DIRECTORY);
            if (!ccdmImageDir.exists()) {
                logger.fine("creating subdir " + ccdmImageDir);
                boolean success = ccdmImageDir.mkdirs();
                logger.fine("returns " + success);
            }
            // Only with an images layout does this become absolute. Otherwise it keeps the
            // relative default "images/".
            absCcdmImageDir = ccdmImageDir.getAbsolutePath();
        }

    }

    /**
     * Creates common file basis
     *
     * @param rootDir
     */
    public static void prepareBasisDirectories(String rootDir) {
        Logger logger = Logger.getLogger("com.alvozo.jdd.static.persistence.Persistence");
        File unitDir = new File(rootDir + "units");
        if (unitDir.exists()) {
            logger.fine("Moving and deleting units dir");
            try {
                // Runs before the constructor creates the device directory, so on first start this
                // device's directory receives no copies unless it already existed; the units stay
                // until a later start.
                moveUnitsDir(rootDir, unitDir);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Problem during moveUnitsDir", e);
            }
        }

        File logsDir = new File(rootDir + "/" + LOG_DIRECTORY);
        if (!logsDir.exists()) {
            logger.fine("creating subdir " + logsDir);
            boolean success = logsDir.mkdirs();
            logger.fine("returns " + success);
        }
    }

    /**
     * Move all units to individual directories
     *
     * @param rootDir
     * @param unitDir
     * @throws java.io.IOException
     */
    private static void moveUnitsDir(String rootDir, File unitDir) throws IOException {
        if (unitDir != null) {
            File posDir = new File(rootDir + "RM3_POS_0");
            File atmDir = new File(rootDir + "RM3_ATM_0");
            File atsDir = new File(rootDir + "RM3_ATS_0");
            File crsDir = new File(rootDir + "RM3_CRS_0");

            // Each file is copied into every RM3_*_0 directory that already exists and is then
            // deleted. While none of the four exists, it stays for a later start.
            for (File actFile : unitDir.listFiles()) {
                if (posDir.exists()) {
                    copyFile(actFile, new File(posDir.getAbsolutePath() + "/" + actFile.getName()));
                }
                if (atmDir.exists()) {
                    copyFile(actFile, new File(atmDir.getAbsolutePath() + "/" + actFile.getName()));
                }
                if (atsDir.exists()) {
                    copyFile(actFile, new File(atsDir.getAbsolutePath() + "/" + actFile.getName()));
                }
                if (crsDir.exists()) {
                    copyFile(actFile, new File(crsDir.getAbsolutePath() + "/" + actFile.getName()));
                }
                if (posDir.exists() || atmDir.exists() || atsDir.exists() || crsDir.exists()) {
                    actFile.delete();
                }
            }

            unitDir.delete();
        }

    }

    public static void copyFile(File in, File out) throws IOException {
        FileInputStream fin = new FileInputStream(in);
        FileChannel inChannel = fin.getChannel();
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(out);
        } catch (IOException e) {
            inChannel.close();
            throw e;
        }
        FileChannel outChannel = fout.getChannel();
        try {
            // FileOutputStream truncates an existing target, so this overwrites it.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Closing a channel obtained from a stream also closes that stream, so the stream is
            // closed directly only when there is no channel.
            if (inChannel != null) {
                inChannel.close();
            } else {
                fin.close();
            }
            if (outChannel != null) {
                outChannel.close();
            } else {
                fout.close();
            }
        }

    }

    /**
     * Creates a copy of a file in the device directory
     *
     * @param in file to copy
     * @param newFilename name of the <i>new</i> copy
     */
    public void copyFileToDeviceDir(File in, String newFilename)
            throws IOException {
        FileInputStream fin = null;
        FileChannel inChannel = null;
        FileOutputStream fout = null;
        FileChannel outChannel = null;
        try {
            fin = new FileInputStream(in);
            inChannel = fin.getChannel();
            fout = new FileOutputStream(rootDir + deviceId + "/" + newFilename);
            outChannel = fout.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Channels are closed before their streams. closeStreamSilently skips nulls left by a
            // failed open.
            closeStreamSilently(inChannel);
            closeStreamSilently(fin);
            closeStreamSilently(outChannel);
            closeStreamSilently(fout);
        }
    }

    /**
     * Copies a file to another file, both given relative to the device directory
     *
     * @param srcFileRelativToDeviceDir file to copy
     * @param destFileRelativToDeviceDir name of the <i>new</i> copy
     */
    public void copyFileWithinDeviceDir(String srcFileRelativToDeviceDir, String destFileRelativToDeviceDir)
            throws IOException {
        FileInputStream fin = null;
        FileChannel inChannel = null;
        FileOutputStream fout = null;
        FileChannel outChannel = null;
        try {
            fin = new FileInputStream(rootDir + deviceId + "/" + srcFileRelativToDeviceDir);
            inChannel = fin.getChannel();
            fout = new FileOutputStream(rootDir + deviceId + "/" + destFileRelativToDeviceDir);
            outChannel = fout.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            closeStreamSilently(inChannel);
            closeStreamSilently(fin);
            closeStreamSilently(outChannel);
            closeStreamSilently(fout);
        }
    }

    /**
     * Closes the stream, logging errors instead of throwing them.
     *
     * @param stream
     */
    public void closeStreamSilently(Closeable stream) {
        if (stream != null) {
            long start = System.currentTimeMillis();
            try {
                stream.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not close stream " + stream, e);
            }
            logger.finest("finished closing after " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Flushes the stream, forces its file content to disk and closes it, in a separate thread if
     * {@link #ASYNC_FORCED_FLUSH} is set. Other streams are just closed silently.
     */
    public void closeStreamSilentlyAndForceToDisk(OutputStream stream) {
        // Only JddOutputStream exposes the underlying FileOutputStream needed for force. Any other
        // stream is closed without syncing.
        if (stream != null && stream instanceof JddOutputStream) {
            JddOutputStream jddOutputStream = (JddOutputStream) stream;
            final String fileName = jddOutputStream.getFileName();
            final FileOutputStream fout = jddOutputStream.getFileOutputstream();
            long start = System.currentTimeMillis();
            // In async mode the method returns before the data is on disk. The logged time then
            // covers only starting the thread, and errors are only logged from that thread.
            if (ASYNC_FORCED_FLUSH) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            stream.flush();
                            fout.getChannel().force(true);
                            stream.close();
                        } catch (Throwable e) {
                            logger.log(Level.SEVERE, "Could not close stream " + stream, e);
                        }
                    }
                }).start();
            } else {
                try {
                    // Flush comes first so that bytes in the 256 KiB buffer reach the file before
                    // force(true) syncs content and metadata. Closing comes last because force
                    // needs an open channel.
                    stream.flush();
                    fout.getChannel().force(true);
                    stream.close();
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, "Could not close stream " + stream, e);
                }
            }
            logger.finest("finished closing after " + (System.currentTimeMillis() - start) + "ms of file " + fileName);

        } else {
            closeStreamSilently(stream);
        }
    }

    /**
     * Renames a device stream
     *
     * @param oldFileId
     * @param newFileId
     * @param onlyIfExists if <tt>true</tt> a missing file counts as success
     * @param force if target file exists already overwrite it
     * @return true if the rename was successful otherwise false
     */
    public boolean renameDeviceStream(String oldFileId, String newFileId, boolean onlyIfExists, boolean force) {
        File file = new File(rootDir + deviceId + "/" + oldFileId);
        if (!file.exists()) {
            // onlyIfExists turns a missing source into success without touching the target.
            if (onlyIfExists) {
                return true;
            } else {
                logger.severe("File " + oldFileId + " not found");
                return false;
            }
        }
        File newFile = new File(rootDir + deviceId + "/" + newFileId);
        if (newFile.exists()) {
            if (!force) {
                logger.severe("File " + newFileId + " already exists");
                return false;
            } else {
                // File.renameTo behaves differently across platforms when the target exists, so
                // the target is deleted first. If the rename then fails, the old target is already
                // gone.
                boolean success = newFile.delete();
                if (!success) {
                    logger.severe("Could not delete file " + newFile);
                    return false;
                }
            }
        }
        return file.renameTo(newFile);
    }

    /**
     * Opens an output stream to a device file
     *
     * @param fileId
     * @param append
     * @return
     * @throws JddIoException
     */
    public OutputStream getDeviceOutputStream(String fileId, boolean append) throws JddIoException {
        File file = new File(rootDir + deviceId + "/" + fileId);
        try {
            FileOutputStream fout = new FileOutputStream(file, append);
            return new JddBufferedOutputStream(fout, file.getAbsolutePath());
        } catch (IOException e) {
            throw new JddIoException(e, "Could not open outputStream for file " + file, logger);
        }
    }

    /**
     * Make a exclusive persistence for a singe device. Throws, if the device is already in use.<br>
     * The lock is cleared, if the returned stream gets closed from the process that holds the lock.
     */
    public OutputStream checkExklusiveDevice(String deviceIdIn) throws JddIoException {
        // Uses the deviceIdIn argument, not this instance's deviceId. Opening without append
        // truncates lock.file.
        File file = new File(rootDir + deviceIdIn + "/lock.file");
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // tryLock returns null when another process holds the lock. If this JVM already holds
            // an overlapping lock, it throws the unchecked OverlappingFileLockException instead,
            // which the IOException catch below does not handle. The lock lasts only as long as
            // the returned stream stays open.
            boolean locked = false;
            try {
                if (fout.getChannel().tryLock() == null) {
                    throw new JddIoException("Device is already in use!", logger);
                }
                locked = true;
            } finally {
                if (!locked) {
                    closeStreamSilently(fout);
                }
            }
            return fout;
        } catch (IOException e) {
            throw new JddIoException(e, "Error during checkExklusiveDevice for  " + deviceIdIn, logger);
        }
    }

    /**
     * Opens an object output stream to a device file
     *
     * @param fileId
     * @param doAppend if <code>true</code> and the file has content, it is appended to without a new stream header
     * @return
     * @throws java.io.IOException
     */
    public ObjectOutputStream getDeviceObjectOutputStream(String fileId, boolean doAppend) throws IOException {
        File file = new File(rootDir + deviceId + "/" + fileId);
        FileOutputStream fos = new FileOutputStream(file, doAppend);

        // The FileOutputStream above has already created the file, so exists() is true here and
        // only the length decides. A new or empty file still needs a normal stream header even
        // when doAppend is true.
        boolean appending = doAppend && file.exists() && file.length() > 0;

        if (appending) {
            return new JddAppendingBufferedObjectOutputStream(new JddBufferedOutputStream(fos, file.getAbsolutePath()));
        } else {
            return new JddBufferedObjectOutputStream(new JddBufferedOutputStream(fos, file.getAbsolutePath()));
        }

    }

    /**
     * Deletes a stream in a device directory.
     *
     * @param fileId
     * @return true, if file could be deleted or such file didn't exist before.
     */
    public boolean deleteDeviceStream(String fileId) {
        File file = new File(rootDir + deviceId + "/" + fileId);
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    /**
     * Checks for existence of a file
     *
     * @param fileId
     * @return
     */
    public boolean isDeviceStreamExists(String fileId) {
        // The default counts an empty file as missing, whereas isRootStreamExists defaults to
        // counting it as existing.
        return isDeviceStreamExists(fileId, true);
    }

    /**
     * Checks for existence of a file
     *
     * @param fileId
     * @return
     */
    public boolean isDeviceStreamExists(String fileId, boolean returnFalseIfSizeIsZero) {
        File f = new File(rootDir + deviceId + "/" + fileId);
        if (!f.exists()) {
            return false;
        }
        if (returnFalseIfSizeIsZero && f.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks for existence of a file
     *
     * @param fileId
     * @return
     */
    public boolean isRootStreamExists(String fileId) {
        // The default counts an empty root file as existing, unlike isDeviceStreamExists.
        return isRootStreamExists(fileId, false);
    }

    /**
     * Checks for existence of a file
     *
     * @param fileId
     * @return
     */
    public boolean isRootStreamExists(String fileId, boolean returnFalseIfSizeIsZero) {
        File f = new File(rootDir + "/" + fileId);
        if (!f.exists()) {
            return false;
        }
        if (returnFalseIfSizeIsZero && f.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opens an input stream to a device file
     *
     * @param fileId
     * @return
     */
    public InputStream getDeviceInputStream(String fileId) throws JddIoException {
        File file = new File(rootDir + deviceId + "/" + fileId);
        // Returns null, not an empty stream, for a missing or zero-length file, so callers must
        // check for null.
        if ((!file.exists()) || (file.length() == 0)) {
            return null;
        }
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new JddIoException(e, "Could not open inputStream for file " + file, logger);
        }
    }

    /**
     * Opens the device file, falling back to a resource from the jar
     *
     * @param fileId
     */
    public InputStream getDeviceStreamOrFromJar(String fileId) throws JddIoException {
        return getDeviceStreamOrFromJar("/", fileId);
    }

    /**
     * Opens the device file, falling back to a resource from the jar below <code>jarResourceRoot</code>
     *
     * @param fileId
     */
    public InputStream getDeviceStreamOrFromJar(String jarResourceRoot, String fileId) throws JddIoException {
        // An empty device file counts as absent here, so the jar resource is used instead.
        if (isDeviceStreamExists(fileId)) {
            logger.finer("using " + fileId + " in device directory");
            return getDeviceInputStream(fileId);
        } else {
            // jarResourceRoot is concatenated directly and should end with "/". A leading "/"
            // resolves from the classpath root, not this class's package.
            InputStream in = getClass().getResourceAsStream(jarResourceRoot + fileId);
            if (in != null) {
                logger.finer("using " + fileId + " from jar");
                return in;
            } else {
                logger.finer("resource " + fileId + " not available");
                return null;
            }
        }
    }

    /**
     * Get device specific database connection
     *
     * @return
     */
    public JddDbConnection getDeviceDbConnection() throws JddIoException {
        // The database location is shared under rootDir + "db/", and the connection is
        // distinguished by deviceId.
        return new JddDbConnection(deviceId, rootDir + DB_DIRECTORY);
    }

    /**
     * Retrieves the names of all files in device directory
     *
     * @return
     */
    public List<String> getDeviceStreamNames() {
        List<String> result = new ArrayList<String>();
        File file = new File(rootDir + deviceId + "/");
        String[] files = file.list();
        // list returns null when the directory is missing or unreadable, which yields an empty
        // list.
        if (files != null) {
            for (String actFileName : files) {
                if (!actFileName.equals(".") && !actFileName.equals("..")) {
                    result.add(actFileName);
                }
            }
        }
        return result;
    }

    /**
     * Retrieves the names of all files in device/subDir directory
     *
     * @param subDir
     * @return
     */
    public List<String> getDeviceStreamNames(String subDir) {
        List<String> result = new ArrayList<String>();
        File file = new File(rootDir + deviceId + "/" + subDir + "/");
        String[] files = file.list();
        if (files != null) {
            for (String actFileName : files) {
                if (!actFileName.equals(".") && !actFileName.equals("..")) {
                    result.add(actFileName);
                }
            }
        }
        return result;
    }

    /**
     * Opens an output stream to a file in the root directory
     *
     * @param fileId
     * @return
     */
    public OutputStream getRootOutputStream(String fileId, boolean append) throws JddIoException {

        // No separator is inserted, so fileId is relative to rootDir as given.
        File file = new File(rootDir + fileId);
        try {
            FileOutputStream fout = new FileOutputStream(file, append);
            return new JddBufferedOutputStream(fout, file.getAbsolutePath());
        } catch (IOException e) {
            throw new JddIoException(e, "Could not open outputStream for file " + file, logger);
        }
    }

    /**
     * Opens a file in the root directory, falling back to a resource from the jar
     *
     * @param fileId
     * @return
     */
    public InputStream getRootInputStream(String fileId) throws JddIoException {
        File file = new File(rootDir + fileId);
        if ((!file.exists()) || (file.length() == 0)) {
            // A missing or empty file falls back to the classpath resource, which may be null.
            return getClass().getResourceAsStream("/" + fileId);
        } else {
            try {
                return new BufferedInputStream(new FileInputStream(file));
            } catch (IOException e) {
                throw new JddIoException(e, "Could not open inputStream for file " + file, logger);
            }
        }
    }

    public String getRoot() {
        return rootDir;
    }

    public String getDeviceDirectory() {
        return rootDir + deviceId;
    }

    public String getFirmwareDirectory() {
        return rootDir + FIRMWARE_DIRECTORY;
    }

    /**
     * @return the absCcdmImageDir
     */
    public String getAbsCcdmImageDir() {
        return absCcdmImageDir;
    }

    static class JddBufferedOutputStream extends BufferedOutputStream implements JddOutputStream {
        private final FileOutputStream out;
        private final String filename;

        JddBufferedOutputStream(FileOutputStream out, String filename) {
            // Buffer of 256 * 1024 = 262144 bytes. Small writes reach the file only on flush or
            // close.
            super(out, 256 * 1024);
            this.out = out;
            this.filename = filename;
        }

        /**
         * {@inheritDoc}
         */
        public FileOutputStream getFileOutputstream() {
            return out;
        }

        public String getFileName() {
            return filename;
        }
    }

    /**
     * An inner class, so it can be created only through a Persistence instance.
     */
    class JddBufferedObjectOutputStream extends ObjectOutputStream implements JddOutputStream {
        final JddBufferedOutputStream out;

        JddBufferedObjectOutputStream(JddBufferedOutputStream out) throws IOException {
            super(out);
            this.out = out;
        }

        /**
         * {@inheritDoc}
         */
        public FileOutputStream getFileOutputstream() {
            return out.getFileOutputstream();
        }

        public String getFileName() {
            return out.getFileName();
        }
    }

    class JddAppendingBufferedObjectOutputStream extends JddBufferedObjectOutputStream {

        JddAppendingBufferedObjectOutputStream(JddBufferedOutputStream out) throws IOException {
            super(out);
        }

        @Override
        protected void writeStreamHeader() throws IOException {
            // ObjectOutputStream calls writeStreamHeader from its own constructor, before this
            // subclass's fields are set. Writing a reset marker instead of a second header lets
            // one ObjectInputStream read the old content and the appended objects as one stream.
            super.reset();
        }
    }

    /**
     * Milliseconds clock that both independent of the system clock and any clock jumps.
     */
    public static long getClockIndependentMillis() {
        // Only differences between two calls are meaningful, because nanoTime has an arbitrary
        // origin. For example, 5,000,000,000 ns gives 5000 ms. Integer division truncates
        // sub-millisecond remainders.
        return System.nanoTime() / 1000 / 1000;
    }

    interface JddOutputStream {

        FileOutputStream getFileOutputstream();

        String getFileName();

    }
}
