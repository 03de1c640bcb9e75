/*
 * Wraps a native Windows library, loaded by name when the class initializes, behind a singleton
 * that getInstance returns only if loading succeeded. Most public operations follow one pattern.
 * They lazily open a session handle (hSiu) through selOpen and selInit, then pack inputs into a
 * CSCDHLPARA block whose spec field selects the sub-operation. They invoke the resolved native
 * function, test bit 0x8000 of its return code, and read any result from the UInt32 or byte
 * buffers the block points to. Serious failures go through logCscError, which can close the
 * session so the next call reopens it, and which throws unless the status is the tolerated
 * invalid-port code. Open and close are serialized on a static lock, while one background thread
 * waits on a named event and wakes threads blocked on cEventSyncObject until
 * abortWaitForCscSelEvent stops it.
 */
package com.alvozo.jdd.selv5.cscw;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Function;
import com.jniwrapper.FunctionExecutionException;
import com.jniwrapper.Int8;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.system.EventObject;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.control.SelMelody;
import com.alvozo.jdd.selv5.data.EAudioMode;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The constructor is private and the only instance is the static field below, which is built when
 * the class is initialized.
 */
public final class CscW32Handler {
    /**
     * Native library name passed to the Library constructor in loadSelDll.
     */
    private static final String selDllName = "CSCWSEL";
    /**
     * Logical name sent as the input string of the open call; selOpen passes it in the CSCDHLPARA
     * input buffer together with the CSC_SHARED spec.
     */
    private static final AnsiString selLogicalName =  new AnsiString("CSCSEL");

    private static final int RESERVED = 0x00;
    // constants for call specifier in CSCDHLPARA
    private static final int SEV5_SWITCH = 0x00;
    /**
     * Spec value for the timed output switch. switchDigitalOutput(name, onTime, offTime,
     * repetition) puts it into CSCDHLPARA, while the frequency variant passes a literal 0, which
     * equals SEV5_SWITCH.
     */
    private static final int SEV5_SWITCHEX = 0x01;

    //Open-specifier
    private static final int CSC_SHARED = 0x80000000; /* shared access */
    /**
     * Passed to new UInt32(...) in getRelease, where as an unsigned 32-bit value -1 becomes
     * 0xFFFFFFFF and asks for the number of release entries instead of a single entry index.
     */
    private static final long CSC_NR_SPEC = -1; /* Number-specifier */

    // constant for return codes for functions
    private static final int CSC_NO_ERROR = 0x0000;
    /**
     * Error bit of a native return code. A code counts as failed when (code & 0x8000) == 0x8000,
     * so 0x8003 fails while 0x0003 passes as success.
     */
    private static final int CSC_ERROR = 0x8000; /* Error */
    
    // status classes returned in CSCDHLPARA
    private static final int STCLASS_ERROR_USB        = 0x0003;
    /**
     * logCscError closes the session for the USB and COMM classes, and for the SEL class unless
     * the code is STCODE_INVALID_PORT.
     */
    private static final int STCLASS_ERROR_COMM       = 0x0005;
    private static final int STCLASS_ERROR_SEL        = 0x000A;

    // status codes returned in CSCDHLPARA
    private static final int STCODE_INVALID_PORT = 0x2803006e; /* no port with that specified port logical name */

    // constants for 'specifier' in SEV5_SWITCH when 'Action' is set to EnhancedAudio
    private static final int SET_AUDIO_MODE_AUTO = 0;
    /**
     * The SET_AUDIO_MODE_* values 0, 1 and 2 equal the output values that getAudioMode maps back
     * to AUTOMATIC_MODE, SEMI_AUTOMATIC_MODE and MANUAL_MODE.
     */
    private static final int SET_AUDIO_MODE_SEMIAUTO = 1;
    private static final int SET_AUDIO_MODE_MANUAL = 2;
    private static final int GET_AUDIO_MODE = 5;
    private static final int IS_AUDIO_ENABLED = 6;
    private static final int IS_SPEAKER_ENABLED = 7;
    private static final int SET_VOLUME_SPEAKER = 10;
    private static final int SET_VOLUME_HEADPHONE = 11;
    private static final int ENABLE_AUDIO = 20;
    private static final int ENABLE_SPEAKER = 21;
    private static final int GET_VOLUME_SPEAKER = 22;
    private static final int GET_VOLUME_HEADPHONE = 23;
    private static final int PLAY_SOUND = 24;
    /**
     * PLAY_WAVE_SYNC or PLAY_WAVE_ASYNC is chosen by the fSynchron flag of playSound(String,
     * boolean).
     */
    private static final int PLAY_WAVE_SYNC = 25;
    private static final int PLAY_WAVE_ASYNC = 26;
    
    // constants for 'specifier' in SEV5_SWITCH when 'Action' is set to System
    private static final int SWITCH_POWER = 10;
    /**
     * SWITCH_POWER and SWITCH_SERVICE both go through cscSeV5System, sent by reboot and
     * switchService respectively.
     */
    private static final int SWITCH_SERVICE = 11;

    // constants for 'specifier' in SEV5_SWITCH when 'Action' is set to Fan control
    private static final int FAN_OFF = 0x00;
    /**
     * The fan on/off choice goes in the spec field, not in the fan control structure;
     * switchAllFans picks FAN_ON or FAN_OFF from its boolean.
     */
    private static final int FAN_ON = 0x01;

    //constants for 'specifier' in SEV5_SWITCH when 'Action' is set to Head Lock
    public static final int GET_HEADLOCK_STATUS = 0x00;
    /**
     * Public so callers can pass them straight to selHeadLock as its spec; IS_HEAD_CLOSED changes
     * which status character that method returns.
     */
    public static final int LOCK_HEAD = 0x01;
    public static final int LOCK_HEAD_FORCE = 0x0b;
    public static final int UNLOCK_HEAD = 0x02;
    public static final int UNLOCK_FRONTDOOR = 0x03;
    public static final int IS_HEAD_CLOSED = 0x04;
    
    //constants for 'specifier' in SEV5_SWITCH when 'Action' is set to multi light control
    private static final int SWITCH_MULTILIGHT = 1;
    
    /**
     * Makes the multi-light call fill a 100-byte output buffer that getMultiLights scans for
     * non-zero ids.
     */
    private static final int GET_MULTILIGHTS = 2;

    /**
     * Used by isMlc32Available, which reads a 4-byte flag back.
     */
    private static final int IS_MLC32_AVAILABLE = 3;    

    /**
     * Used by getMultiLightStatus: input is a light id, and the mode comes back in the first
     * output byte.
     */
    private static final int GET_MULTILIGHT_STATUS = 4;
        
    // door status values
    public static final int DRCLOSED = 'C';
    public static final int DROPEN = 'O';
    
    public static final int SYSTEM_RUNNING = 0;
    public static final int SYSTEM_BOOTING = 1;
    public static final int SYSTEM_SHUTDOWN = 2;
    /**
     * Spec for getSystemStatus, whose 4-byte output is returned as an int without any mapping.
     */
    private static final int GET_SYSTEM_STATUS = 17;

    /**
     * Static lock serializing selOpen and selClose, so two threads that both find hSiu at 0 do not
     * both open a session; the other methods read hSiu without it.
     */
    private static Object openSyncObj = new Object();

    /**
     * Handle to the loaded native library; each run of loadSelDll replaces it, unloading the old
     * one first.
     */
    private Library selDll;
    private Logger logger;
    /**
     * Session handle from the open call; 0 means no session, and the operations call selOpen when
     * they see 0. It is replaced rather than mutated, and CSCDHLPARA copies its value, so a block
     * built earlier keeps the handle it was given.
     */
    private UInt32 hSiu = new UInt32(0);
    // define function
    private Function cscSelOpen;
    /**
     * Entry points resolved by name in loadSelDll; each is invoked with a UInt32 receiving the
     * return code and a pointer to one CSCDHLPARA block.
     */
    private Function cscSelClose;
    private Function cscSelInit;
    private Function cscSelGetRelease;
    private Function cscSelReadStatus;
    private Function cscSelGetDigiIoStatus;
    private Function cscSelSwDigiOut;
    private Function cscSeV5IsIOPortAvailable;
    private Function cscSelEnhancedAudio;
    private Function cscSeV5System;
    private Function cscSelSwFan;
    private Function cscSelGetAnalogInValue;
    private Function cscSelHeadLock;
    private Function cscSeV5IsExtDoorOpen;
    /**
     * Optional entry point, left null when the library lacks it; each multi-light method checks
     * for null before using it.
     */
    private Function cscSelMultiLight;


    /**
     * Cache of release strings filled by the first getRelease that reads any entry; once it is
     * non-empty, getRelease returns a copy without further native calls.
     */
    private List<String> selReleaseList = new ArrayList<String>();


    /**
     * Declared before instance: static initializers run in textual order, so this false is
     * assigned first and the constructor's loadSelDll can then set it to true. Placed below
     * instance, it would reset the flag to false after loading.
     */
    private static boolean selDllLoaded = false;

    /**
     * Created eagerly during class initialization, which is when the library gets loaded;
     * getInstance hands it out only if that load succeeded.
     */
    private static CscW32Handler instance = new CscW32Handler();

    /**
     * Public monitor: the event thread calls notifyAll on it after each wake of the native event,
     * so callers wait on it inside synchronized blocks to be woken.
     */
    public Object cEventSyncObject = new Object();

    /**
     * Named event the background loop blocks on. It is assigned in the loop thread and read by
     * abortWaitForCscSelEvent from other threads, hence volatile.
     */
    private volatile EventObject cscSelEvntObj = null;
    /**
     * A single thread, so at most one event loop runs at a time; a loop submitted while an older
     * one is still finishing queues behind it.
     */
    private ScheduledExecutorService exec = null;
    /**
     * True while a loop is scheduled or running. waitForCscSelEvent submits a loop only when this
     * is false, and the loop ends once it finds the flag false after a wake-up.
     */
    private volatile boolean cscSelEventThrRunning = false;

    /**
     * Loads the library before creating the executor. Load failures are caught and logged inside
     * loadSelDll, so construction completes either way and only selDllLoaded records the outcome.
     */
    private CscW32Handler() {
        logger = Logger
                .getLogger("com.alvozo.jdd.selv5.cscw.CscW32Handler()");
        loadSelDll();
        exec = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Returns null when the library could not be loaded, so callers must check the result before
     * use.
     */
    public static CscW32Handler getInstance() {
        if (selDllLoaded) {
            return instance;
        } else {
            return null;
        }

    }

    /**
     * Loads the library and resolves each native entry point. Any failure except a missing
     * CscSelMultiLight aborts the load, logs at INFO and leaves selDllLoaded false.
     */
    private void loadSelDll() {
        try {
            // On a reload the previous library is unloaded first, and the thread pauses 10 ms
            // before loading again.
            if (selDll != null) {
                if (selDll.isLoaded()) {
                    selDll.unload();
                }
                Thread.sleep(10);
            }
            // Resetting the handle makes the next operation open a new session against the freshly
            // loaded library.
            hSiu = new UInt32(0);
            selDll = new Library(selDllName);
            selDll.load();
            // define function
            cscSelOpen = selDll.getFunction("CscSelOpen");
            cscSelClose = selDll.getFunction("CscSelClose");
            cscSelInit = selDll.getFunction("CscSelInit");
            cscSelGetRelease = selDll.getFunction("CscSelGetRelease");
            cscSelReadStatus = selDll.getFunction("CscSelReadStatus");
            cscSelGetDigiIoStatus  = selDll.getFunction("CscSelGetDigiIoStatus");
            cscSelGetAnalogInValue  = selDll.getFunction("CscSelGetAnalogInValue");
            cscSelSwDigiOut = selDll.getFunction("CscSelSwDigiOut");
            cscSeV5IsIOPortAvailable = selDll.getFunction("CscSeV5IsIOPortAvailable");
            cscSelEnhancedAudio  = selDll.getFunction("CscSelEnhancedAudio");
            cscSeV5System = selDll.getFunction("CscSeV5System");
            cscSelSwFan = selDll.getFunction("CscSelSwitchFan");
            cscSelHeadLock = selDll.getFunction("CscSelHeadLock");
            cscSeV5IsExtDoorOpen = selDll.getFunction("CscSeV5IsExtDoorOpen");
            // Caught on its own so a library without this function still loads; the multi-light
            // methods then log "not supported" and return their defaults.
            try {
                cscSelMultiLight = selDll.getFunction("CscSelMultiLight");
            } catch (Throwable e) {
                cscSelMultiLight = null;
                logger.log(Level.INFO, "CSCWSEL.DLL Function CscSelMultiLight() not available!");
            }
            // Reached only after every required function has resolved.
            selDllLoaded = true;
            logger.log(Level.INFO, "CSCWSEL.DLL loaded successfully!");
        } catch (Throwable e) {
            logger.log(Level.INFO, "CSCWSEL.DLL not available.");
        }
    }

    /**
     * Opens a session if none exists. Returns false when the library is not loaded or the open
     * fails or throws, and true when a session already exists or the open succeeds.
     */
    public boolean connectSel() {
        boolean fRet = false;
        if (selDll.isLoaded()) {
            try {
                fRet = selOpen();
            } catch (JddIoException ioEx) {
                logger.log(Level.FINE, "Cscw32Handler.connect failed!");
                fRet = false;
            }
        }
        return fRet;
    }

    /**
     * Opens and initializes a session under openSyncObj, and returns true at once when hSiu is
     * already non-zero. Returns false when the open is rejected with a tolerated status or init
     * reports false, and throws JddIoException when a native call fails. hSiu receives the new
     * handle only after init succeeds.
     */
    private boolean selOpen() throws JddIoException {
        UInt32 hCsc = null;
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL selOpen()";

        synchronized (openSyncObj) {
            // Re-checked inside the lock: a thread that waited here finds the handle already set
            // by the first thread and skips the open.
            if (selDll.isLoaded() && (hSiu.getValue() == 0)) {
                logger.log(Level.FINEST, szLog + " (in)");

                // The input is the logical name string; the open call writes the new handle into
                // this block's hCsc field.
                CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(CSC_SHARED), selLogicalName);

                // open
                try {
                    // Any exception from the invoke, not only FunctionExecutionException, becomes
                    // a JddIoException, so callers handle a single exception type.
                    cscSelOpen.invoke(returnCode, new Pointer(cscDhlPara));
                    logger.log(Level.FINEST, "CscwSelOpen() OK! (out)");
                } catch (FunctionExecutionException funcExc) {
                    szLog += ", jniWrapper returned with " + funcExc.getMessage();
                    throw new JddIoException(funcExc, szLog, logger);
                } catch (Exception exc) {
                    szLog += ", jniWrapper returned with " + exc.getMessage();
                    throw new JddIoException(exc, szLog, logger);
                }

                // On an error code logCscError throws for every status except SEL with
                // STCODE_INVALID_PORT, so reaching return false means the open was rejected with
                // that code.
                if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
                    logCscError(cscDhlPara, szLog);
                    return false;
                } else {
                    // The handle is read back from the same structure the native call wrote into.
                    hCsc = cscDhlPara.getHCsc();
                }

                // when handle known call CscwInit()
                try
                {
                    logger.log(Level.FINEST, "CscwSelInit() (in)");
                    // Init runs on the new handle before it is stored in hSiu; a false result
                    // calls selClose and resets hSiu, and an exception takes the catch below.
                    boolean fInit = selInit(hCsc);

                    logger.log(Level.FINEST, "CscwSelInit()="+fInit+" (out)");

                    if (!fInit) {
                        selClose();
                        hSiu = new UInt32(0x00);
                        return false;
                    } else {
                        // init successfull
                        if (hCsc != null) {
                            // From here the session is visible to the other methods through hSiu.
                            hSiu = hCsc;
                        }
                    }
                } catch (JddIoException jddEx){
                    // hSiu has not been set yet, so selClose alone would skip the native close;
                    // the opened handle is closed directly here before the original exception is
                    // rethrown.
                    try {
                        cscSelClose.invoke(new UInt32(0), new Pointer(new CSCDHLPARA(hCsc, new UInt32(RESERVED))));
                    } catch (FunctionExecutionException funcExc) {
                        logger.log(Level.FINE, szLog + " close after failed init: " + funcExc.getMessage());
                    }
                    selClose();
                    hSiu = new UInt32(0x00);
                    throw jddEx;
                }
                
                // Cast to int for Integer.toHexString; a handle above 0x7FFFFFFF still prints as
                // its 8 hex digits, e.g. 0x80000001 as 80000001.
                szLog += " hCsc:0x"+Integer.toHexString((int)hSiu.getValue());
                logger.log(Level.FINEST, szLog + " (out)");
            }
            
        }
        return true;
    }

    /**
     * Closes the current session if there is one and returns true after resetting hSiu to 0. An
     * exception from the native call, or one thrown by logCscError, leaves the method before that
     * reset.
     */
    private boolean selClose() throws JddIoException {
        synchronized (openSyncObj) {
            // With no session the native close is skipped, but hSiu is still reset below.
            if (hSiu.getValue() != 0) {
                String szLog = "CSCWSEL.DLL selClose(hSiu: 0x"+Integer.toHexString((int)hSiu.getValue())+")";
                logger.log(Level.FINEST, szLog + " (in)");
    
                UInt32 returnCode = new UInt32(0);
                CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(RESERVED));
                // call close function
                try {
                    cscSelClose.invoke(returnCode, new Pointer(cscDhlPara));
                } catch (FunctionExecutionException funcExc) {
                    szLog += ", jniWrapper returned with " + funcExc.getMessage();
                    throw new JddIoException(funcExc, szLog, logger);
                }
    
                if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
                    logCscError(cscDhlPara, szLog);
                }
                szLog += " hSiu:0x0000";
                logger.log(Level.FINEST, szLog + " (out)");
            }
            hSiu = new UInt32(0x00);
        }
        return true;
    }

    /**
     * Initializes the session for the given handle and returns true whenever it does not throw. An
     * error code is passed to logCscError, which throws unless the status is SEL with
     * STCODE_INVALID_PORT.
     */
    private boolean selInit(UInt32 hCsc) throws JddIoException {
        String szLog = "CSCWSEL.DLL init()";

        logger.log(Level.FINEST, szLog + " (in)");

        // A zero handle means the open produced none, so the native init is skipped.
        if (hCsc.getValue() != 0x00L) {
            UInt32 returnCode = new UInt32(0x00L);
            CSCDHLPARA cscDhlPara = new CSCDHLPARA(hCsc, new UInt32(RESERVED));

            try {
                cscSelInit.invoke(returnCode, new Pointer(cscDhlPara));
            } catch (FunctionExecutionException funcExc) {
                szLog += ", jniWrapper returned with " + funcExc.getMessage();
                throw new JddIoException(funcExc, szLog, logger);
            }

            if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
                logCscError(cscDhlPara, szLog);
            }
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }
    
    /**
     * Native layout of one tone: five unsigned 32-bit values in the order given to init, 20 bytes
     * per tone. playSound packs an array of these.
     */
    private class CSCSELTONE extends Structure {
        public UInt32 frequency1 = new UInt32(0);
        public UInt32 frequency2 = new UInt32(0);
        public UInt32 duration = new UInt32(0);
        public UInt32 pause = new UInt32(0);
        public UInt32 repetitions = new UInt32();

        public CSCSELTONE(int freq1, int freq2, int dur, int paus, int rep) {
            frequency1.setValue(freq1);
            frequency2.setValue(freq2);
            duration.setValue(dur);
            pause.setValue(paus);
            repetitions.setValue(rep);
            // init fixes the member order of the native layout, so the registration order here
            // must match what the native side reads.
            init(new Parameter[] {frequency1,frequency2,duration,pause,repetitions});

        }

    }

    /**
     * Input for simple output switching and for switchService: a status as 0 or 1, a frequency,
     * then a fixed 40-byte name field.
     */
    private class CSCSEV5PARA extends Structure {
        public UInt32 portStatus = new UInt32(0);
        public UInt32 frequency = new UInt32(0);
        public PrimitiveArray logicalPortName = new PrimitiveArray(
                new byte[40]);

        public CSCSEV5PARA(String portName, int iFreq, boolean fPortStatus) {
            // The name bytes, in the platform default charset, are copied into a zeroed 40-byte
            // array, so shorter names end in zero bytes. A name of exactly 40 bytes has no
            // trailing zero, and a longer one makes System.arraycopy throw
            // IndexOutOfBoundsException.
            byte[] baCPortName = new byte[40];
            byte[] baJPortName = portName.getBytes();
            System.arraycopy(baJPortName, 0, baCPortName, 0, baJPortName.length);
            // The filled copy replaces the field initializer's array before init registers the
            // members.
            logicalPortName = new PrimitiveArray(baCPortName);

            frequency.setValue(iFreq);
            // Stored as 1 for true and 0 for false; getStatus reads it back as value != 0.
            portStatus.setValue((fPortStatus) ? 1 : 0);
            init(new Parameter[] { portStatus, frequency, logicalPortName });
        }

        public String getPortName() {
            return logicalPortName.toString();
        }

        public int getFrequency() {
            return (int) frequency.getValue();
        }

        public boolean getStatus() {
            return (portStatus.getValue() != 0L);
        }

    }

    /**
     * Input for timed switching and for reboot: on time, off time, repetitions and the same
     * 40-byte name field, filled the same way as in CSCSEV5PARA.
     */
    private class CSCSEV5PARAEX extends Structure {
        public UInt32 onTime = new UInt32(0);
        public UInt32 offTime = new UInt32(0);
        public UInt32 repetition = new UInt32(0);
        public PrimitiveArray logicalPortName = new PrimitiveArray(
                new byte[40]);

        public CSCSEV5PARAEX(String portName, int iOnTime, int iOffTime,
                int iRepetitions) {
            byte[] baCPortName = new byte[40];
            byte[] baJPortName = portName.getBytes();
            System.arraycopy(baJPortName, 0, baCPortName, 0, baJPortName.length);
            logicalPortName = new PrimitiveArray(baCPortName);

            onTime.setValue(iOnTime);
            offTime.setValue(iOffTime);
            repetition.setValue(iRepetitions);
            init(new Parameter[] { onTime, offTime, repetition, logicalPortName });
        }
    }

    /**
     * Fan control input; switchAllFans sends it with all four members 0 and carries the on/off
     * choice in the spec.
     */
    private class CSCSEV5FANCONTROL extends Structure {
        public UInt32 selId = new UInt32(0);
        public UInt32 fanNumber = new UInt32(0);
        public UInt32 value = new UInt32(0);
        public UInt32 time = new UInt32(0);

        public CSCSEV5FANCONTROL(int iSelId, int iFanNumber, int iValue,
                int iTime) {
            selId.setValue(iSelId);
            fanNumber.setValue(iFanNumber);
            value.setValue(iValue);
            time.setValue(iTime);
            init(new Parameter[] { selId, fanNumber, value, time });
        }
    }
    
    /**
     * Output of the head lock call: three characters preset to 'M', 'M' and '0'. selHeadLock
     * returns either the second or the third of them.
     */
    private class CSCSELHEADLOCKSTATUS extends Structure    {
        public Char frontDoorStatus = new Char('M');
        public Char headLockStatus = new Char('M');
        public Char reserved = new Char('0');
        
        /**
         * The members are recreated before init, so the registered parameters are the objects
         * selHeadLock reads afterwards.
         */
        public CSCSELHEADLOCKSTATUS()   {
            frontDoorStatus = new Char('M');
            headLockStatus = new Char('M');
            reserved = new Char('0');
            init(new Parameter[] {frontDoorStatus, headLockStatus, reserved});          
        }
    }
    
    /**
     * Two unsigned bytes, light id then mode, sent as input by both switchMultiLight and
     * getMultiLightStatus.
     */
    private class CSCSELMLC32_PARAMETER extends Structure {
        public UInt8 light_Id = new UInt8();
        public UInt8 mode = new UInt8();
        
        public CSCSELMLC32_PARAMETER(byte id, byte m)   {
            light_Id = new UInt8(id);
            mode = new UInt8(m);
            init(new Parameter[] {light_Id, mode});
        }
    }
    
    /**
     * Parameter block passed to every native call: handle, spec, input length and pointer, output
     * length and pointer, then four status words read by logCscError after a failure. Setters
     * replace member objects, so init() must run again after any setter to rebuild the layout from
     * the current objects; the constructors register the members themselves.
     */
    private class CSCDHLPARA extends Structure {

        private UInt32 hCsc = new UInt32(0x00);
        private UInt32 spec = new UInt32(0x00);
        private UInt32 inLen = new UInt32(0x00);
        /**
         * Defaults point at empty byte arrays, so a block without input or output still has
         * pointer members to register.
         */
        private Pointer pInData = new Pointer(new PrimitiveArray(new Int8(), 0));
        private UInt32 outLen = new UInt32(0x00);
        private Pointer pOutData = new Pointer(new PrimitiveArray(new Int8(), 0));
        private UInt32 stClass = new UInt32(0x00);
        private UInt32 stCode = new UInt32(0x00);
        private UInt32 stWarn = new UInt32(0x00);
        private UInt32 stAction = new UInt32(0x00);

        /**
         * The input pair is taken only when pInputData is non-null, otherwise inLen is 0; likewise
         * the output pair, where outLen keeps its 0 default. The handle and spec are copied by
         * value. Example: (hSiu, spec, 8, null, 4, p) yields inLen 0 and outLen 4.
         */
        public CSCDHLPARA(UInt32 handle, UInt32 spec, UInt32 iInLen, Pointer pInputData, UInt32 iOutLen, Pointer pOutputData) {
            this.hCsc.setValue(handle.getValue());
            this.spec.setValue(spec.getValue());
            if (pInputData != null) {
                this.inLen = iInLen;
                this.pInData = pInputData;
            } else {
                this.inLen.setValue(0);
            }

            if (pOutputData != null) {
                this.outLen = iOutLen;
                this.pOutData = pOutputData;
            }
            this.stClass.setValue(0);
            this.stCode.setValue(0);
            this.stWarn.setValue(0);
            this.stAction.setValue(0);
            
            init(new Parameter[] {hCsc, spec, inLen,pInData,outLen,pOutData,stClass,stCode,stWarn,stAction} );
        }

        /**
         * Sends a string as input, with the AnsiString's own getLength as the input length; used
         * by the open, the wave playback and the port query.
         */
        public CSCDHLPARA(UInt32 handle, UInt32 spec, AnsiString inString) {
            this(handle, spec, new UInt32((int) inString.getLength()), new Pointer(inString), new UInt32(0), null);
        }

        /**
         * A block with neither input nor output; callers attach buffers through the setters and
         * then call init().
         */
        public CSCDHLPARA(UInt32 handle, UInt32 spec) {
            this(handle, spec, new UInt32(0), null, new UInt32(0), null);
        }

        public UInt32 getHCsc() {
            return hCsc;
        }

        /**
         * Like the other setters, this replaces a member object that the registered layout no
         * longer refers to until init() runs again.
         */
        public void setHCsc(UInt32 csc) {
            hCsc = csc;
        }

        public UInt32 getInLen() {
            return inLen;
        }

        public void setInLen(UInt32 inLen) {
            this.inLen = inLen;
        }

        public Pointer getPInData() {
            return pInData;
        }

        public void setPInData(Pointer inData) {
            pInData = inData;
        }

        public UInt32 getOutLen() {
            return outLen;
        }

        public void setOutLen(UInt32 outLen) {
            this.outLen = outLen;
        }

        public Pointer getPOutData() {
            return pOutData;
        }

        public void setPOutData(Pointer outData) {
            pOutData = outData;
        }

        public void setSpec(UInt32 iSpec) {
            this.spec = iSpec;
        }

        public UInt32 getSpec() {
            return this.spec;
        }

        public UInt32 getStClass() {
            return stClass;
        }

        public UInt32 getStCode() {
            return stCode;
        }

        public UInt32 getStWarn() {
            return stWarn;
        }

        public UInt32 getStAction() {
            return stAction;
        }

        /**
         * Re-registers the ten members in the fixed order. It must follow any setter, otherwise
         * the native side receives the member objects registered earlier.
         */
        public void init() {
            init(new Parameter[] { hCsc, spec, inLen,pInData,outLen,pOutData,stClass,stCode,stWarn,stAction});
            return;
        }
    }

    /**
     * Asks whether a logical port exists, reading a 4-byte flag where non-zero means available. An
     * error code does not go through logCscError: it is logged and reported as false, so the
     * session stays open and nothing is thrown.
     */
    public boolean isIoPortAvailable(String logicalName) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 fRet = new UInt32(0);
        String szLog = "CSCWSEL.DLL isIoPortAvailable(" + logicalName + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0), new AnsiString(logicalName));
        try {
            cscDhlPara.setPOutData(new Pointer(fRet));
            cscDhlPara.setOutLen(new UInt32(4));
            // Needed because setPOutData and setOutLen replaced members the constructor had
            // registered.
            cscDhlPara.init();
            cscSeV5IsIOPortAvailable.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }

        // Error bit set: the method returns false here instead of letting logCscError close the
        // session or throw.
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
        	szLog += ", returned with error StClass:"+cscDhlPara.getStClass().getValue()+
						", StCode:"+cscDhlPara.getStCode().getValue();            
        	logger.log(Level.FINEST, szLog + " (out)");
            return false;
        }
        
        szLog += " returned with isAvailable="+(fRet.getValue() != 0L);            
    	logger.log(Level.FINEST, szLog + " (out)");
        return (fRet.getValue() != 0L);
    }

    /**
     * Returns the 4-byte value read for the named analog input, or -1 when the return code has the
     * error bit set. That case is logged without logCscError, so it neither closes the session nor
     * throws.
     */
    public int getAnalogInValue(String logicalName) throws JddIoException {
        String szLog = "CSCWSEL.DLL getAnalogInValue(" + logicalName + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }

        UInt32 returnCode = new UInt32(0);
        UInt32 returnValue = new UInt32(0);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0));
        try {
            cscDhlPara.setPInData(new Pointer(new AnsiString(logicalName)));
            // The input length counts the characters plus the terminating zero, e.g. a 5-character
            // name gives 6; this matches the byte count only for single-byte characters.
            cscDhlPara.setInLen(new UInt32((int)logicalName.length()+1));
            cscDhlPara.setPOutData(new Pointer(returnValue));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelGetAnalogInValue.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
        	szLog += ", returned with error StClass:" + cscDhlPara.getStClass().getValue() + ", StCode:"+cscDhlPara.getStCode().getValue();            
        	logger.log(Level.FINEST, szLog + " (out)");            
            return -1;
        }
        szLog += " returned with analogValue= "+returnValue;    	
        logger.log(Level.FINEST, szLog + " (out)");
        return (int)returnValue.getValue();
    }
    
    /**
     * Reads the named digital port, where a non-zero 4-byte output means true. An error code
     * yields false and is logged at FINER without closing the session.
     */
    public boolean getDigiIoStatus(String logicalName) throws JddIoException {
        String szLog = "CSCWSEL.DLL getDigiIoStatus(" + logicalName + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }

        UInt32 returnCode = new UInt32(0);
        UInt32 fRet = new UInt32(0);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0));
        try {
            cscDhlPara.setPInData(new Pointer(new AnsiString(logicalName)));
            cscDhlPara.setInLen(new UInt32((int)logicalName.length()+1));
            cscDhlPara.setPOutData(new Pointer(fRet));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelGetDigiIoStatus.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            szLog += ", returned with error StClass:"+cscDhlPara.getStClass().getValue()+
                    ", StCode:"+cscDhlPara.getStCode().getValue();
            logger.log(Level.FINER, szLog + " (out)");
            return false;
        }
        szLog += " returned successfull! portStatus:" + (fRet.getValue() != 0L);
        logger.log(Level.FINEST, szLog + " (out)");
        return (fRet.getValue() != 0L);
    }
    
    /**
     * Limits the frequency to at most 100: 250 becomes 100, while values of 100 or less, negatives
     * included, pass through. Names starting with MEI are checked with isIoPortAvailable first,
     * and an unavailable port returns true without a native call. Any path that does not throw
     * returns true.
     */
    private boolean switchDigitalOutput(String logicalName, boolean fStatus, int frequency) throws JddIoException {
    	// frequency is limited to a maximum of 100
    	int internalFreq = (frequency > 100)? 100 : frequency;
    	
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL switchDigiOut (" + logicalName + ", freq:"+frequency+", status:"+fStatus+")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCSEV5PARA sev5Para = new CSCSEV5PARA(logicalName, internalFreq, fStatus);
        // Spec 0 with the CSCSEV5PARA bytes as input and no output buffer; the six-argument
        // constructor registers the input directly.
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0), new UInt32(sev5Para.getLength()), new Pointer(sev5Para), new UInt32(0), null);
        try {
            boolean fAvail = true;
            if( logicalName.startsWith("MEI") ) {
                fAvail = isIoPortAvailable(logicalName);
            }
            if( fAvail ){
                cscSelSwDigiOut.invoke(returnCode, new Pointer(cscDhlPara));
            } else {
                szLog += ", could not switch due to port not available!";
                logger.log(Level.FINEST, szLog + " (out)");
                return true;
            }
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " returned successfull!";
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }
    
    /**
     * Timed switch: on time, off time and repetition go into CSCSEV5PARAEX with spec
     * SEV5_SWITCHEX. The MEI availability check and the true result work as in the frequency
     * variant.
     */
    public boolean switchDigitalOutput(String logicalName, int onTime, int offTime, int repetition) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL switchDigiOut(" + logicalName + ", onTime:"+onTime+", offTime:"+offTime+", repetitions:"+repetition + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCSEV5PARAEX sev5Para = new CSCSEV5PARAEX(logicalName, onTime, offTime, repetition);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SEV5_SWITCHEX));
        try {
            boolean fAvail = true;
            if( logicalName.startsWith("MEI") ) {
                fAvail = isIoPortAvailable(logicalName);
            }
            if( fAvail ){
                // The input is attached only after the availability check, and init() re-registers
                // the block's members before the call.
                cscDhlPara.setPInData(new Pointer(sev5Para));
                cscDhlPara.setInLen(new UInt32(sev5Para.getLength()));
                cscDhlPara.init();
                cscSelSwDigiOut.invoke(returnCode, new Pointer(cscDhlPara));
            } else {
                szLog += ", could not switch due to port not available!";
                logger.log(Level.FINEST, szLog + " (out)");
                return true;
            }
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " returned successfull!";
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }
    
    /**
     * Uses frequency 0, which passes through the limit of 100 unchanged.
     */
    public boolean switchDigitalOutput(String logicalName, boolean fStatus) throws JddIoException {
    	return switchDigitalOutput(logicalName, fStatus, 0);
    }
    
    /**
     * Always switches on; a frequency above 100 is limited to 100.
     */
    public boolean switchDigitalOutput(String logicalName, int frequency) throws JddIoException {
    	return switchDigitalOutput(logicalName, true, frequency);
    }
    
    /**
     * Switches the fans on or off through the spec. The fan control structure is sent with
     * selector, fan number, value and time all 0, and the method returns true unless something
     * throws.
     */
    public boolean switchAllFans(boolean fStatus) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        int selId = 0x00;
        int fanNum = 0x00;
        int valueInPercent = 0x00;
        int time = 0x00;
        int spec = ((fStatus) ? FAN_ON : FAN_OFF);
        String szLog = "CSCWSEL.DLL switchAllFans(fStatus ="+ ((fStatus) ? "FAN_ON" : "FAN_OFF") + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCSEV5FANCONTROL sev5FanCntrl = new CSCSEV5FANCONTROL(selId, fanNum, valueInPercent, time);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu,  new UInt32(spec));
        try {
            cscDhlPara.setPInData(new Pointer(sev5FanCntrl));
            cscDhlPara.setInLen(new UInt32(sev5FanCntrl.getLength()));
            cscDhlPara.init();
            cscSelSwFan.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " returned successfull!";
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }    

    /**
     * Reads a 4-byte mode. 0, 1 and 2 map to AUTOMATIC_MODE, SEMI_AUTOMATIC_MODE and MANUAL_MODE,
     * and any other value, e.g. 7, maps to NOT_AVAILABLE.
     */
    public EAudioMode getAudioMode() throws JddIoException {
        String szLog = "CSCWSEL.DLL getAudioMode()";
        logger.log(Level.FINEST, szLog + " (in)");
        UInt32 returnCode = new UInt32(0);
        EAudioMode currentAudioMode;
        UInt32 audioMode = new UInt32(0);
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_AUDIO_MODE));
        try {
            cscDhlPara.setPOutData(new Pointer(audioMode));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        switch ((int)audioMode.getValue()) {
        case 0:
            currentAudioMode = EAudioMode.AUTOMATIC_MODE;
            break;
        case 1:
            currentAudioMode = EAudioMode.SEMI_AUTOMATIC_MODE;
            break;
        case 2:
            currentAudioMode = EAudioMode.MANUAL_MODE;
            break; 
        default:
            currentAudioMode = EAudioMode.NOT_AVAILABLE;
            break;
        }
        szLog += "CurrentAudioMode:"+currentAudioMode.name();
        logger.log(Level.FINEST, szLog + " (out)");
        return currentAudioMode;
    }
    
    /**
     * Sends the mode as the spec, the reverse of getAudioMode's mapping. Any mode other than the
     * three settable ones throws JddIoException before the native call, and a null mode already
     * fails at mode.name().
     */
    public void setAudioMode(EAudioMode mode) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 audioMode = new UInt32(0);
        String szLog = "CSCWSEL.DLL setAudioMode(" + mode.name() + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0));
        try {
            cscDhlPara.setPOutData(new Pointer(audioMode));
            cscDhlPara.setOutLen(new UInt32(4));
            if( mode == EAudioMode.AUTOMATIC_MODE )         {
                cscDhlPara.setSpec(new UInt32(SET_AUDIO_MODE_AUTO));
            } else if( mode == EAudioMode.SEMI_AUTOMATIC_MODE ) {
                cscDhlPara.setSpec(new UInt32(SET_AUDIO_MODE_SEMIAUTO));
            } else if( mode == EAudioMode.MANUAL_MODE ) {
                cscDhlPara.setSpec(new UInt32(SET_AUDIO_MODE_MANUAL));                
            } else {
                szLog += " wrong parameter!";
                throw new JddIoException(szLog, logger);
            }
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }

    /**
     * Queries with spec IS_AUDIO_ENABLED; a non-zero 4-byte output means enabled.
     */
    public boolean isAudioEnabled() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 fEnabled = new UInt32(0);
        String szLog = "CSCWSEL.DLL isAudioEnabled()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(IS_AUDIO_ENABLED));
        try {
            cscDhlPara.setPOutData(new Pointer(fEnabled));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " status:"+(fEnabled.getValue() != 0L);
        logger.log(Level.FINEST, szLog + " (out)");
        return (fEnabled.getValue() != 0L);
    }

    /**
     * Same pattern as isAudioEnabled, with spec IS_SPEAKER_ENABLED.
     */
    public boolean isSpeakerEnabled() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 fEnabled = new UInt32(0);
        String szLog = "CSCWSEL.DLL isSpeakerEnabled()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(IS_SPEAKER_ENABLED));
        try {
            cscDhlPara.setPOutData(new Pointer(fEnabled));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " status:"+(fEnabled.getValue() != 0L);
        logger.log(Level.FINEST, szLog + " (out)");
        return (fEnabled.getValue() != 0L);
    }

    /**
     * Sends the flag as a 4-byte input, 1 for true and 0 for false, with spec ENABLE_AUDIO; no
     * output is read.
     */
    public void enableAudio(boolean fEnable) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL enableAudio(" + fEnable + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(ENABLE_AUDIO));
        try {
            cscDhlPara.setPInData(new Pointer(new UInt32(fEnable ? 1L : 0L)));
            cscDhlPara.setInLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }

    /**
     * Same pattern as enableAudio, with spec ENABLE_SPEAKER.
     */
    public void enableSpeaker(boolean fEnable) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL enableSpeaker(" + fEnable + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(ENABLE_SPEAKER));
        try {
            cscDhlPara.setPInData(new Pointer(new UInt32(fEnable ? 1L : 0L)));
            cscDhlPara.setInLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }

    /**
     * Passes the volume unchanged as a 4-byte input; no range check is made before the call.
     */
    public void setVolumeSpeaker(int volume) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL setVolumeSpeaker(" + volume + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SET_VOLUME_SPEAKER));
        try {
            cscDhlPara.setPInData(new Pointer(new UInt32(volume)));
            cscDhlPara.setInLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }

    /**
     * Same pattern as setVolumeSpeaker, with spec SET_VOLUME_HEADPHONE.
     */
    public void setVolumeHeadphone(int volume) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL setVolumeHeadphone(" + volume + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SET_VOLUME_HEADPHONE));
        try {
            cscDhlPara.setPInData(new Pointer(new UInt32(volume)));
            cscDhlPara.setInLen(new UInt32(4));
            cscDhlPara.init();
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }

    /**
     * The six-argument constructor registers the output pointer directly, so no init() call is
     * needed; the 4-byte value comes back as an int.
     */
    public int getVolumeSpeaker() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 volume = new UInt32(0);
        String szLog = "CSCWSEL.DLL getVolumeSpeaker()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_VOLUME_SPEAKER), new UInt32(0),null, new UInt32(4), new Pointer(volume));
        try {
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara, szLog);
        }
        szLog += " ret:"+(int) volume.getValue();
        logger.log(Level.FINEST, szLog + " (out)");
        return (int) volume.getValue();
    }

    /**
     * Input is the id built from -1 as a 4-byte value; output is a 4-byte flag where non-zero
     * means open, sent with spec RESERVED.
     */
    public boolean isAnyDoorOpen() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 fOpen = new UInt32(0);
        UInt32 deviceId = new UInt32(-1);  // 0xffffffff
        String szLog = "CSCWSEL.DLL isExtDoorOpen()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(RESERVED));
        try {
            cscDhlPara.setPInData(new Pointer(new UInt32(deviceId)));
            cscDhlPara.setInLen(new UInt32(4));
            cscDhlPara.setPOutData(new Pointer(fOpen));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSeV5IsExtDoorOpen.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " status:"+(fOpen.getValue() != 0L);
        logger.log(Level.FINEST, szLog + " (out)");
        return (fOpen.getValue() != 0L);
    }

    /**
     * Same pattern as getVolumeSpeaker, with spec GET_VOLUME_HEADPHONE.
     */
    public int getVolumeHeadphone() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 volume = new UInt32(0);
        String szLog = "CSCWSEL.DLL getVolumeHeadphone()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_VOLUME_HEADPHONE), new UInt32(0),null, new UInt32(4), new Pointer(volume));
        try {
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        szLog += " ret:"+(int) volume.getValue();
        logger.log(Level.FINEST, szLog + " (out)");
        return (int) volume.getValue();
    }

    /**
     * Converts each TonePara into a CSCSELTONE and sends them all as one contiguous ComplexArray.
     * The input length is the array's total size, so three 20-byte tones give 60. Returns true
     * unless something throws.
     */
    public boolean playSound(SelMelody.TonePara[] toneList) throws JddIoException {
        int i = 0;
        Parameter [] members =  new Parameter[toneList.length];
        String szLog = "CSCWSEL.DLL playSound(TonePara[] toneList)";
        logger.log(Level.FINEST, szLog + " (in)");

        for (i=0; i < (int)toneList.length; i++) {
            members[i] = new CSCSELTONE(toneList[i].getFrequency(1),toneList[i].getFrequency(2),toneList[i].getDuration(),
                                        toneList[i].getPause(),toneList[i].getRepetitions());
        }

        ComplexArray aSound = new ComplexArray(members);

        UInt32 returnCode = new UInt32(0);
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(PLAY_SOUND), new UInt32(aSound.getLength()), new Pointer(aSound), new UInt32(0), null);
        try {
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }
    
    /**
     * Sends the wave file name as the input string, choosing PLAY_WAVE_SYNC or PLAY_WAVE_ASYNC
     * from fSynchron; returns true unless something throws.
     */
    public boolean playSound(String nameOfWaveFile, boolean fSynchron) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        String szLog = "CSCWSEL.DLL playSound(WaveFile=" + nameOfWaveFile + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(fSynchron ? PLAY_WAVE_SYNC : PLAY_WAVE_ASYNC), new AnsiString(nameOfWaveFile));
        try {
            cscSelEnhancedAudio.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return true;
    }
    
    /**
     * Sends spec unchanged, normally one of the public head lock constants, and reads a
     * three-character status block. For IS_HEAD_CLOSED it returns the third character, and for any
     * other spec the second.
     */
    public char selHeadLock(int spec) throws JddIoException {
        String szLog = "CscwHandler.setHeadLock(Spec=" + spec + ")";
        logger.log(Level.FINER, szLog + " (in)");
        char currentHeadStatus = 'M';
        UInt32 returnCode = new UInt32(0);

        if (hSiu.getValue() == 0) {
            selOpen();
        }
        
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(spec));
        // The output length comes from the structure's own size rather than a fixed 4.
        CSCSELHEADLOCKSTATUS headLockStatus = new CSCSELHEADLOCKSTATUS();

        try {
            cscDhlPara.setPOutData(new Pointer(headLockStatus));
            cscDhlPara.setOutLen(new UInt32(headLockStatus.getLength()));
            cscDhlPara.init();
            cscSelHeadLock.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        
        if( (returnCode.getValue() & CSC_ERROR)==CSC_ERROR )        {
            logCscError(cscDhlPara,szLog);
        }
        if( spec == IS_HEAD_CLOSED )        {
            currentHeadStatus = headLockStatus.reserved.getValue();
            szLog += "CurrentHeadCloseStatus:"+currentHeadStatus;        
        } else {
            currentHeadStatus = headLockStatus.headLockStatus.getValue();
            szLog += "CurrentHeadLockStatus:"+currentHeadStatus;        
        }
        
        logger.log(Level.FINER, szLog + " (out) ReturnCode=" + returnCode.getValue());
        return currentHeadStatus;
    }    
    
    /**
     * Sends a CSCSEV5PARAEX named "system" with delay as its on time, offTime as its off time and
     * 0 repetitions, using spec SWITCH_POWER; the 4-byte output is not read.
     */
    public void reboot(int delay, int offTime) throws JddIoException {
        String szLog = "CSCWSEL.DLL reboot(delay:"+delay+"offTime:"+offTime+")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }

        UInt32 returnCode = new UInt32(0);
        UInt32 outValue = new UInt32(0);
        CSCSEV5PARAEX sev5Para = new CSCSEV5PARAEX("system", delay, offTime, 0);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SWITCH_POWER), new UInt32(sev5Para.getLength()), new Pointer(sev5Para), new UInt32(4), new Pointer(outValue));
        try {
            cscSeV5System.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += " jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }

        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
    }
    
    /**
     * Returns outValue exactly as the system call with spec GET_SYSTEM_STATUS wrote it.
     */
    public int getSystemStatus() throws JddIoException {
        String szLog = "CSCWSEL.DLL getSystemStatus()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }

        UInt32 returnCode = new UInt32(0);
        UInt32 outValue = new UInt32(0);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_SYSTEM_STATUS), new UInt32(0), null, new UInt32(4), new Pointer(outValue));
        try {
            cscSeV5System.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += " jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }

        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return (int)outValue.getValue();
    }    
    
    /**
     * Switches a named service on or off through a CSCSEV5PARA with frequency 0. An error code
     * returns false only when logCscError does not throw.
     */
    public boolean switchService(String logicalName, boolean fStatus) throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 outValue = new UInt32(0);
        String szLog = "CSCWSEL.DLL switchService(" + logicalName + ", "+fStatus + ")";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }

        CSCSEV5PARA sev5Para = new CSCSEV5PARA(logicalName, 0, fStatus);
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SWITCH_SERVICE), new UInt32(sev5Para.getLength()), new Pointer(sev5Para), new UInt32(4), new Pointer(outValue));
        try {
            cscSeV5System.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
            logCscError(cscDhlPara,szLog);
            return false;
        }
        // With output 1, newStat is true and the method returns false.
        boolean newStat = (outValue.getValue() != 0);
        szLog += " newStatus:"+newStat;
        logger.log(Level.FINEST, szLog + " (out)");
        return !newStat;  // returns the status before the change
    }

    /**
     * Returns a copy of the cached release strings, asking the library only while the cache is
     * empty. The first call gets the entry count with spec CSC_NR_SPEC, then one call per index
     * gets each entry. Callers can change the returned list without touching the cache.
     */
    public List<String> getRelease() throws JddIoException {
        String szLog = "CSCWSEL.DLL getRelease()";
        logger.log(Level.FINEST, szLog + " (in)");

        if (hSiu.getValue() == 0) {
            selOpen();
        }

        // Skipped when the open failed and hSiu is still 0, or when the cache already holds
        // entries; either way the current cache is copied and returned.
        if ((hSiu.getValue() != 0x00) && (selReleaseList.isEmpty())) {
            UInt32 returnCode = new UInt32(0x00L);
            UInt32 specs = new UInt32(0x00);
            // call first time to read out number of release entries
            CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(CSC_NR_SPEC), new UInt32(0), null, new UInt32(4), new Pointer(specs));
            try {
                cscSelGetRelease.invoke(returnCode, new Pointer(cscDhlPara));
            } catch (FunctionExecutionException funcExc) {
                szLog += ", jniWrapper returned with " + funcExc.getMessage();
                throw new JddIoException(funcExc, szLog, logger);
            }

            // Unlike the bit test used elsewhere, any non-zero return code counts as failure here.
            if (returnCode.getValue() != 0x00) {
                logCscError(cscDhlPara,szLog);
            } else {
                // One 100-byte buffer is reused for every index; each entry becomes a String
                // before the next call overwrites the buffer.
                byte[] relDataBuffer = new byte[100];
                PrimitiveArray relData = new PrimitiveArray(relDataBuffer);

                // specs holds the count as an unsigned value; with a count of 3, spec values 0, 1
                // and 2 are requested in turn.
                for (int i = 0; i < specs.getValue(); i++) {
                    returnCode = new UInt32(0x00L);
                    cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(i), new UInt32(0),null,
                            new UInt32(relData.getLength()), new Pointer(relData));

                    cscSelGetRelease.invoke(returnCode, new Pointer(cscDhlPara));
                    // A failing index is skipped rather than ending the loop, so the cache holds
                    // only entries that were read successfully.
                    if (returnCode.getValue() == 0x00L) {
                        AnsiString as = new AnsiString(relData.getBytes());
                        selReleaseList.add(as.toString());
                    }
                }
            }
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return new ArrayList<String>(selReleaseList);
    }

    /**
     * Reads up to 100 bytes of status text with spec 0. Returns it as a String, or null when no
     * session exists or the return code is non-zero; errors do not go through logCscError, so
     * nothing here closes the session.
     */
    public String readSelStatus() throws JddIoException	{
    	String szLog = "CSCWSEL.DLL readSelStatus()";
    	logger.log(Level.FINEST, szLog + " (in)");

    	AnsiString as = null;
    	
    	if (hSiu.getValue() == 0) {
    		selOpen();
    	}

    	// selOpen can leave hSiu at 0 without throwing, so the call is guarded here and null is
    	// returned in that case.
    	if (hSiu.getValue() != 0x00) {
            UInt32 returnCode = new UInt32(0x00L);
            byte[] dataBuffer = new byte[100];
            PrimitiveArray statData = new PrimitiveArray(dataBuffer);
            returnCode = new UInt32(0x00L);

            CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(0), new UInt32(0),null, new UInt32(statData.getLength()), new Pointer(statData));
            cscSelReadStatus.invoke(returnCode, new Pointer(cscDhlPara));
            if (returnCode.getValue() == 0x00L) {
            	as = new AnsiString(statData.getBytes());
            }
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return (as==null) ? null : as.toString();
    }
    
    
    /**
     * Reads the status words left in the block. A SEL error other than STCODE_INVALID_PORT, or any
     * COMM or USB error, closes the session, and exceptions from that close are dropped. Every
     * status except SEL with STCODE_INVALID_PORT then throws JddIoException with the hex values.
     * Example: class 0x5 closes and throws, class 0xA with STCODE_INVALID_PORT does neither, and
     * class 0x1 throws without closing.
     */
    private void logCscError(CSCDHLPARA cscDhlPara, String szLogMsg) throws JddIoException {
        // read error codes
        int stClass = (int)cscDhlPara.getStClass().getValue();
        int stCode = (int)cscDhlPara.getStCode().getValue();
        int stWarn = (int)cscDhlPara.getStWarn().getValue();

        if (((stClass == STCLASS_ERROR_SEL) && (stCode != STCODE_INVALID_PORT))
                || (stClass == STCLASS_ERROR_COMM) || (stClass == STCLASS_ERROR_USB)) {
            try {
                selClose();
            }catch( Exception ex) {          
            }
        }

        String szLog = szLogMsg + " returned with StClass:0x" +Integer.toHexString(stClass)+ ", StCode:0x"+
                                    Integer.toHexString(stCode)+ ", StWarn:0x"+
                                    Integer.toHexString(stWarn);
        
        // The one tolerated case: callers continue after logCscError only when it ends here.
        if ((stClass == STCLASS_ERROR_SEL) && (stCode == STCODE_INVALID_PORT)) {
            logger.log(Level.FINEST, szLog + " (out)");
        } else {
            throw new JddIoException(szLog, logger);
        }
        
    }
    
    /**
     * Current session handle value; 0 means no session is open.
     */
    public long getHSiu() {
        return hSiu.getValue();
    }
    
    /**
     * Starts the event loop on the executor unless one is already flagged, and returns the flag:
     * true when a loop is running or was just scheduled, false when scheduling was rejected. Each
     * pass of the loop reopens the session if needed, blocks on the named event, resets it and
     * calls notifyAll on cEventSyncObject. The loop ends when the flag is cleared or an exception
     * occurs.
     */
    public boolean waitForCscSelEvent() throws JddIoException {
        try {
            if( cscSelEventThrRunning == false) {

                // Set before submitting, so a later call sees true and returns without scheduling
                // another loop.
                cscSelEventThrRunning = true;

                exec.execute(new Runnable()
                {
                    public void run() {

                        // The event is created inside the loop thread, so abortWaitForCscSelEvent
                        // can only signal it once this line has run.
                        cscSelEvntObj = new EventObject("event.device.sel.JDD_Info");
                    	while( cscSelEventThrRunning ) {
                    		try
                    		{
                                String szLog = "CscW32handler waitForCscWSelEvent()";
                                logger.log(Level.FINEST, szLog + " (in)");
                    			
                                // The loop reopens a session itself, so it keeps running after
                                // logCscError has closed one.
                                if( hSiu.getValue() == 0) {
                                    selOpen();
                                }
                                                                
                                // Blocks the executor thread until the named event is signalled,
                                // for example by abortWaitForCscSelEvent.
                                cscSelEvntObj.waitFor();
                                // Reset after each wake, so the next waitFor blocks until the
                                // event is signalled again.
                                cscSelEvntObj.reset();

                                szLog += " woke up!! ";
                                logger.log(Level.FINEST, szLog + " (out)");
                                    
                                // Waiters are woken after every wake of the event, including the
                                // one caused by an abort, so a woken waiter cannot tell the two
                                // apart from the wake-up alone.
                                synchronized (cEventSyncObject) {
                                    cEventSyncObject.notifyAll();
                                }
                                
                    		}catch(Exception ex ) {
                                // Any failure, a failed selOpen included, ends the loop by
                                // clearing the flag.
                                cscSelEventThrRunning = false;
                                logger.log(Level.FINE, "CscW32handler waitForCscWSelEvent() abort!  (out)");
                    		}
                    	}
                        // Closed and cleared on exit, so a later waitForCscSelEvent creates a
                        // fresh event.
                        if (cscSelEvntObj != null) {
                            cscSelEvntObj.close();
                            cscSelEvntObj = null;
                        }
                    }
                });
            }
        } catch (RejectedExecutionException rje) {
            // A rejected submission, such as one made after the executor has been shut down,
            // clears the flag so the method returns false.
            logger.log(Level.FINE, "failed to schedule waitForCscSelEvent()",rje);
            cscSelEventThrRunning = false;
        } finally {
          logger.fine("returns " + cscSelEventThrRunning);
        }
        return cscSelEventThrRunning;
    }
    
    /**
     * Clears the flag that the waiter loop checks after waking, then signals the event to release
     * a blocked waitFor.
     */
    public boolean abortWaitForCscSelEvent() {
        String szLog = "CscW32handler abortWaitForHeadUnlockRequest()";
        logger.log(Level.FINEST, szLog + " (in)");
        
        cscSelEventThrRunning = false;
        // If the loop thread has not created the event yet, only the flag is cleared, and the loop
        // ends at its first check of the flag.
        if(cscSelEvntObj != null ) {
            cscSelEvntObj.notifyEvent();
        }
        szLog += " woke up!! ";
        logger.log(Level.FINEST, szLog + " (out)");
        
        return true;
    }
    
    /**
     * Returns the non-zero bytes of a 100-byte buffer as light ids: bytes 3, 7, 0, 0 and so on
     * give [3, 7]. The list is empty when the function is missing, no session is open or the
     * return code is non-zero; errors bypass logCscError.
     */
    public List<Byte> getMultiLights() throws JddIoException {
        String szLog = "CSCWSEL.DLL getMultiLights()";
        logger.log(Level.FINEST, szLog + " (in)");
        List<Byte> mlc32PortList = new ArrayList<Byte>();

        if (hSiu.getValue() == 0) {
            selOpen();
        }

        if (cscSelMultiLight == null) {
            logger.log(Level.FINEST, szLog + " not supported! (out)");            
            return mlc32PortList;
        }
        if (hSiu.getValue() != 0x00) {
            UInt32 returnCode = new UInt32(0x00L);
            byte[] dataBuffer = new byte[100];
            PrimitiveArray data = new PrimitiveArray(dataBuffer);
            returnCode = new UInt32(0x00);

            CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_MULTILIGHTS), new UInt32(0),null,
                                               new UInt32(data.getLength()), new Pointer(data));
            cscSelMultiLight.invoke(returnCode, new Pointer(cscDhlPara));
            // Any non-zero return code, not just the error bit, leaves the list empty.
            if (returnCode.getValue() == 0) {
                byte[] bRet = data.getBytes();
                for (int i=0;i<bRet.length;i++) {
                    // Zero bytes are skipped wherever they occur, so a 0 between ids does not end
                    // the scan.
                    if ( bRet[i] != 0x00) {
                        mlc32PortList.add(Byte.valueOf(bRet[i]));
                    }
                }
            }
            
        }
        logger.log(Level.FINEST, szLog + " (out)");
        return mlc32PortList;
    }
    
    /**
     * Reads one light's mode: the input is the light id with mode byte 0, and only the first of
     * two output bytes is converted through EMultiLightMode.getModeOfCMode. Returns CONSTANT_OFF
     * when the function is missing or after the tolerated invalid-port error; other errors throw
     * through logCscError.
     */
    public EMultiLightMode getMultiLightStatus(EMultiLightName mlName) throws JddIoException {
        String szLog = "CSCWSEL.DLL getMultiLightStatus("+mlName.name()+")";
        logger.log(Level.FINEST, szLog + " (in)");
        // Default kept when the function is missing or when the status read is skipped after a
        // tolerated error.
        EMultiLightMode mlMode = EMultiLightMode.CONSTANT_OFF; 

        if ( hSiu.getValue() == 0) {
            selOpen();
        }
        if( cscSelMultiLight == null ) {
            logger.log(Level.FINEST, szLog + " not supported! (out)");
            return EMultiLightMode.CONSTANT_OFF;
        }

        UInt32 returnCode = new UInt32(0);

        if (hSiu.getValue() == 0) {
            selOpen();
        }

        // Two-byte output buffer, of which only index 0 is interpreted.
        byte[] outDataBuffer = new byte[2];
        PrimitiveArray outData = new PrimitiveArray(outDataBuffer);

        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(GET_MULTILIGHT_STATUS));
        // For this query the mode byte is sent as 0.
        CSCSELMLC32_PARAMETER multiLightparameter = new CSCSELMLC32_PARAMETER(EMultiLightName.getIdOfName(mlName),(byte)0x00);
        returnCode = new UInt32(0);
        try {
            cscDhlPara.setPInData(new Pointer(multiLightparameter));
            cscDhlPara.setInLen(new UInt32(multiLightparameter.getLength()));
            cscDhlPara.setPOutData(new Pointer(outData));
            cscDhlPara.setOutLen(new UInt32(outData.getLength()));
            cscDhlPara.init();
            cscSelMultiLight.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }

        // 0x8000L is the same error bit as CSC_ERROR.
        if( (returnCode.getValue() & 0x8000L) == 0x8000L ) {
            logCscError(cscDhlPara, szLog);
        } else {
            byte[] bRet = outData.getBytes();
            // bRet[0] is a signed Java byte and is passed to getModeOfCMode unchanged.
            mlMode = EMultiLightMode.getModeOfCMode(bRet[0]);
            szLog += "CurrentMode:"+mlMode;
        }

        logger.log(Level.FINER, szLog + " (out) ReturnCode=" + returnCode.getValue());
        return mlMode;
    }
    
    /**
     * Sends the light's id and mode as a two-byte input with spec SWITCH_MULTILIGHT. A missing
     * function makes the call a logged no-op, and errors other than the tolerated one throw
     * through logCscError.
     */
    public void switchMultiLight(EMultiLightName mlName, EMultiLightMode mode) throws JddIoException {
        String szLog = "CSCWSEL.DLL switchMultiLight(" + mlName.name() + ", "+mode.name() + ")";
        logger.log(Level.FINEST, szLog + " (in)");

        // Both codes are computed before the session check and before the function check.
        byte mlc32C_Id = EMultiLightName.getIdOfName(mlName);
        byte mlcMode = EMultiLightMode.getCModeOfMode(mode);

        if( hSiu.getValue() == 0) {
            selOpen();
        }
        if( cscSelMultiLight == null ) {
            logger.log(Level.FINEST, szLog + " not supported! (out)");
            return;
        }

        UInt32 returnCode = new UInt32(0);

        if( hSiu.getValue() == 0) {
            selOpen();
        }

        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(SWITCH_MULTILIGHT));
        CSCSELMLC32_PARAMETER multiLightparameter = new CSCSELMLC32_PARAMETER(mlc32C_Id,mlcMode);
        returnCode = new UInt32(0);
        try {
            cscDhlPara.setPInData(new Pointer(multiLightparameter));
            cscDhlPara.setInLen(new UInt32(multiLightparameter.getLength()));
            cscDhlPara.init();
            cscSelMultiLight.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }
        if( (returnCode.getValue() & CSC_ERROR) == CSC_ERROR )
        {
            logCscError(cscDhlPara, szLog);
        }

        logger.log(Level.FINER, szLog + " (out) ReturnCode=" + returnCode.getValue());
    }
    
    /**
     * Same shape as isIoPortAvailable, using spec IS_MLC32_AVAILABLE. Returns false when the
     * function is missing or the return code has the error bit, otherwise the 4-byte flag; errors
     * are logged without closing the session.
     */
    public boolean isMlc32Available() throws JddIoException {
        UInt32 returnCode = new UInt32(0);
        UInt32 fRet = new UInt32(0);
        String szLog = "CSCWSEL.DLL isMlc32Available()";
        logger.log(Level.FINEST, szLog + " (in)");
        if (hSiu.getValue() == 0) {
            selOpen();
        }
        if (cscSelMultiLight == null) {
            logger.log(Level.FINEST, szLog + " not supported! (out)");
            return false;
        }
        CSCDHLPARA cscDhlPara = new CSCDHLPARA(hSiu, new UInt32(IS_MLC32_AVAILABLE));
        try {
            cscDhlPara.setPOutData(new Pointer(fRet));
            cscDhlPara.setOutLen(new UInt32(4));
            cscDhlPara.init();
            cscSelMultiLight.invoke(returnCode, new Pointer(cscDhlPara));
        } catch (FunctionExecutionException funcExc) {
            szLog += ", jniWrapper returned with " + funcExc.getMessage();
            throw new JddIoException(funcExc, szLog, logger);
        }

        if ((returnCode.getValue() & CSC_ERROR) == CSC_ERROR) {
        	szLog += ", returned with error StClass:"+cscDhlPara.getStClass().getValue()+
						", StCode:"+cscDhlPara.getStCode().getValue();            
        	logger.log(Level.FINEST, szLog + " (out)");
            return false;
        }
        
        szLog += " returned with isAvailable="+(fRet.getValue() != 0L);            
    	logger.log(Level.FINEST, szLog + " (out)");
        return (fRet.getValue() != 0L);
    }
}
