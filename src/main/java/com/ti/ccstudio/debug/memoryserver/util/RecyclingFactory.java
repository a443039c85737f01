package com.ti.ccstudio.debug.memoryserver.util;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.debug.engine.framework.IDisposable;

import java.util.Vector;

/**
 * Factory that hands out objects from a free queue, creating new ones only
 * when none are free, and takes released objects back for reuse.
 */

public class RecyclingFactory implements IRecyclingFactory, IDisposable{

	public  RecyclingFactory(String name, IFactoryObjectCreator factoryObjectCreator) {
		super();
		this.name = name;
		freeQueue = new Vector<IFactoryCreatedObject>();
		inUseQueue = new Vector<IFactoryCreatedObject>();
		this.factoryObjCreator = factoryObjectCreator;

	}

	public RecyclingFactory() {
	};

	protected Vector<IFactoryCreatedObject> freeQueue = null;
	protected Vector<IFactoryCreatedObject> inUseQueue = null;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	protected String name = "";

	/**
	 * Reuses the oldest free object first and creates a new one only when the free queue is empty.
	 * Either way, the object ends up in the in-use queue and is returned in the IN_USE state.
	 */
	public synchronized IFactoryCreatedObject createInstance() {

		IFactoryCreatedObject instance;
		if (freeQueue.size() > 0) {
			instance = freeQueue.get(0);
			freeQueue.remove(instance);
			inUseQueue.add(instance);
		} else {
			instance = this.factoryObjCreator.createObject();
			// New objects are marked CREATED and bound to this factory, so the lifecycle trace
			// below shows CREATED, while reused ones show RECYCLED.
			instance.setFactoryObjectState(EnumFactoryObjectStates.CREATED);
			instance.setFactory(this);
			inUseQueue.add(instance);

			// Uses an equality test, so the warning fires once, as the in-use count reaches 10000
			// through a new creation.
			if (inUseQueue.size() == 10000) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.WARNINGS)) {
					MemoryServerTrace.logWarning(this.name
							+ " inUseQueue.size = 10000",
							"RecyclingFactory.createInstance", null);
				}
			}
		}
		if (MemoryServerTrace
				.IsTraceOptionEnabled(EnumTraceLevel.OBJECT_LIFECYCLE)) {
			MemoryServerTrace.logLifecycle(instance.getFactoryObjectStatus(),
					this.name + " Factory.CreateInstance", null);
		}
		// Set after the lifecycle trace so the trace records the state the object had before this
		// call.
		instance.setFactoryObjectState(EnumFactoryObjectStates.IN_USE);

		return instance;
	}

	public void setFactoryObjectCreator(IFactoryObjectCreator value) {
		factoryObjCreator = value;
	}

	protected IFactoryObjectCreator factoryObjCreator = null;

	public String getStatus() {
		String status = name + ".freeQueue: ";
		for (IFactoryCreatedObject factoryObj : freeQueue) {
			status = status + factoryObj.getFactoryObjectId() + " ";
		}
		status = status + "\n" + name + ".inUse queue: ";
		for (IFactoryCreatedObject factoryObj : inUseQueue) {
			status = status + factoryObj.getFactoryObjectId() + " ";
		}

		return status;
	}

	public int getNumInUse() {
		return inUseQueue.size();
	}

	public void acquire(){
	}
	
	/**
	 * This method is used by the factory object to indicate that it is 
	 * no longer needed and may be recycled
	 * @param factoryObj
	 */
	public synchronized void onRelease(IFactoryCreatedObject factoryObj) {
		// Objects in use go back to the free queue and are marked RECYCLED.
		if (inUseQueue.contains(factoryObj)) {
			inUseQueue.remove(factoryObj);
			freeQueue.add(factoryObj);
			factoryObj.setFactoryObjectState(EnumFactoryObjectStates.RECYCLED);

		} else if (freeQueue.contains(factoryObj) || disposed) {
			// Do nothing to avoid duplicate freeQueue inserts upon dispose.
		} else {
			// An object that belongs to neither queue is still taken in as free, and the mismatch
			// is logged at INFO level.
			freeQueue.add(factoryObj);
			factoryObj.setFactoryObjectState(EnumFactoryObjectStates.RECYCLED);
			if (MemoryServerTrace
					.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
				MemoryServerTrace
						.logInfo("Factory object not in either freeQueue or inUseQueue. obj = :"
								+ factoryObj.getFactoryObjectStatus()
								+ "\n" + this.getStatus(),
								"RecyclingFactory.onRelease", null);
			}

		}
		if (MemoryServerTrace
				.IsTraceOptionEnabled(EnumTraceLevel.OBJECT_LIFECYCLE)) {
			MemoryServerTrace.logLifecycle(this.getStatus(),
					"RecyclingFactory.onRelease", null);
		}

	}

	public void dispose() {
		this.dispose(true);
	}

	private volatile boolean disposed = false;

	/**
	 * The disposed flag is set even when disposing is false, so a later dispose(true) will not
	 * dispose the objects. A RuntimeException from an object is printed and does not stop the flag
	 * being set.
	 */
	public synchronized void dispose(boolean disposing) {
    
		if (!this.disposed) {
			if (disposing) {
				try {
					this.disposeAllObjects();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		this.disposed = true;
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	/**
	 * dispose all objects. This will call Dispose on all objects and remove
	 * them from free and inUse queue.
	 */
	protected synchronized void disposeAllObjects() {
		{
			// First - dispose all free objects
			// (remove each disposed object from the queue until all gone)
			IFactoryCreatedObject factoryObj = null;
			// Always removes index 0 after disposing that object, so each pass shrinks the queue.
			// Objects that are already disposed are removed without a second dispose call.
			while (this.freeQueue.size() > 0) {
				factoryObj = this.freeQueue.get(0);
				if (!factoryObj.isDisposed()){
				   factoryObj.dispose(this);
				}
				this.freeQueue.remove(0);
			}
			// Second - dispose all inUse objects
			// (remove each disposed object from the queue until all gone)
			while (this.inUseQueue.size() > 0) {
				factoryObj = this.inUseQueue.get(0);
				if (!factoryObj.isDisposed()){
				   factoryObj.dispose(this);
				}
				this.inUseQueue.remove(0);
			}
		}
	};


}
