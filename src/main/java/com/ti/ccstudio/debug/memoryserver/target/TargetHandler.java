package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.CExpressionEvalEventListener;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.ICExpressionEvalEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemLevelInfoHdlr;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.ITargetConnection;

/**
 * The memory server's side of the target: the engine's task and user, the target device info,
 * the driver's memory level info, and the listener that brings C expression results from the
 * engine to the memory server on an event handler thread.
 */
public class TargetHandler implements ITargetHandler
{
    public TargetDeviceInfo info;

    private final IDspTask dspTask;
    private final IDspUser dspUser;
    private final MemLevelInfoHdlr memLevelInfoHdlr;
    private final EventHandlerThread eventHandlerThread;
    private final CExpressionEvalEventListener cExpressionEvalEventListener;

    public TargetHandler(IDspTask dspTask, String memoryServerXmlPath)
    {
        this.dspTask = dspTask;
        // One engine user per target handler, shared by the memory level info, the device info and
        // the C expression listener.
        this.dspUser = dspTask.createDspUser();
        this.memLevelInfoHdlr = new MemLevelInfoHdlr(dspUser);
        this.info = new TargetDeviceInfo(this, dspTask, dspUser, memoryServerXmlPath);
        // init() runs before the event thread and the listener exist.
        this.info.init();
        this.eventHandlerThread = new EventHandlerThread("C expression events");
        // The results of this user's expression evaluations reach the listeners on the event
        // handler thread.
        this.cExpressionEvalEventListener = new CExpressionEvalEventListener(dspUser, eventHandlerThread,
                dspUser.onExpressionEvaluated());
    }

    public ITargetDeviceInfo getInfo()
    {
        return info;
    }

    public IDspUser getDspUser()
    {
        return dspUser;
    }

    public IDspTask getDspTask()
    {
        return dspTask;
    }

    public MemLevelInfoHdlr getMemLevelInfoHdlr()
    {
        return memLevelInfoHdlr;
    }

    public boolean isDisconnected()
    {
        // Only CONNECTED counts as connected; any other status counts as disconnected.
        return dspTask.getTargetConnection().getConnectionStatus2() != ITargetConnection.ConnectionStatus.CONNECTED;
    }

    public boolean isRunning()
    {
        return dspTask.isRunning();
    }

    /** The engine evaluates C expressions on a connected, halted target. */
    public boolean isCExprEvalAllowed()
    {
        return !isDisconnected() && !isRunning();
    }

    /** The handler gets every C expression result the engine reports. */
    public void addCExpressionEvalEventHandler(ICExpressionEvalEventHandler handler)
    {
        cExpressionEvalEventListener.addListener(handler);
    }

    public void dispose()
    {
        // The listener goes first, then the thread it was given, then the device info.
        cExpressionEvalEventListener.dispose();
        eventHandlerThread.stop();
        info.dispose();
    }
}
