/*
 * Holds what the memory server knows about one debug target: its type, processor and ISA
 * identifiers, core id, memory page count and address geometry, and which device description XML
 * file to load. There are two ways to build it. The synchronous constructor queries the IDspUser
 * straight away. The asynchronous constructor stores the type and processor id and works out the
 * XML file name; init() then loads that file into an XmlDeviceInfoHandler and calls config. Each
 * time the processor id is set, the string ids and the XML file name are worked out again, using
 * the current target type and XML directory. Geometry queries ask the IDspUser when there is one
 * and otherwise fall back to fixed defaults.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.AddressUtil;
import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.io.File;
import java.math.BigInteger;

/**
 * Abstracted representation of device description file data.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TargetDeviceInfo implements ITargetDeviceInfo, IDisposable {
	/**
	 * Public constructor (for the explicit synchronous use case).
	 * 
	 * @param targetHandler
	 *            Inject Dependency: targetHandler.
	 * @param dspTask
	 *            Inject Dependency: dspTask.
	 * @param dspUser
	 *            Inject Dependency: dspUser.
	 * @param memoryServerXmlPath
	 *            The custom directory path.
	 */
	public TargetDeviceInfo(TargetHandler targetHandler, IDspTask dspTask, IDspUser dspUser, String memoryServerXmlPath) {
		// inject dependency
		this.owner = targetHandler;

		this.dspTask = dspTask;
		this.dspUser = dspUser;

		// The XML directory must be set before getTargetInfo, because setting the processor id
		// there builds the XML file name from memoryServerXmlPath. This constructor does not load
		// the XML file itself; xmlDeviceInfoHandler stays null until getTargetInfoFromXmlFile
		// runs.
		this.setMemoryServerXmlPath(memoryServerXmlPath);

		this.getTargetInfo();
	}

	/**
	 * Public constructor (for the asynchronous implicit use case).
	 * 
	 * @param targetHandler
	 *            Inject Dependency: targetHandler.
	 * @param targetTypeId
	 *            The target type id.
	 * @param targetProcessorId
	 *            The target processor id.
	 * @param memoryServerXmlDirectoryPath
	 *            The custom directory path.
	 */
	public TargetDeviceInfo(TargetHandler targetHandler, EnumTargetType targetTypeId, long targetProcessorId,
			String memoryServerXmlDirectoryPath) {
		this.owner = targetHandler;
		// targetTypeId is assigned first because both TargetProcessorId and the file name search
		// in getXmlDeviceDescriptionFileName depend on it.
		this.targetTypeId = targetTypeId;

		this.setMemoryServerXmlPath(memoryServerXmlDirectoryPath);
		this.setTargetProcessorId(targetProcessorId);
		// This repeats the file name search that setTargetProcessorId has just done, using the
		// same path and ids.
		this.xmlDeviceDescriptionFileName = this.getXmlDeviceDescriptionFileName(memoryServerXmlPath);
	}

	/*
	 * Completes construction: loads the device description file, then
	 * configures the target information.
	 */
	@Override
	public void init() {
		// The XML file is loaded before config, so xmlDeviceInfoHandler reflects the file name
		// chosen at construction. config is then given this object's own dspTask and dspUser,
		// which the asynchronous constructor leaves null, so getTargetInfo does nothing in that
		// case.
		this.getTargetInfoFromXmlFile();
		this.config(this.dspTask, this.dspUser);
	}

	// When this is null, the geometry getters below return their built-in defaults instead of
	// asking the target.
	private IDspUser dspUser = null;

	public TargetHandler getOwner() {
		// A missing owner is only logged when error tracing is on; the null is still returned to
		// the caller.
		if ((this.owner == null) && MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
			MemoryServerTrace.logError("Attempting to use TargetDeviceInfo without first calling TargetHdlr.init() "
					+ "to complete construction", "TargetDeviceInfo.getOwner", null);
		}
		return this.owner;
	}

	private TargetHandler owner = null;

	private IDspTask dspTask;

	// Stays null until getTargetInfoFromXmlFile runs, is rebuilt when the chosen file name
	// changes, and is set back to null by dispose.
	private XmlDeviceInfoHandler xmlDeviceInfoHandler;

	public IDspTask getDspTask() {
		return this.dspTask;
	}

	@Override
	public XmlDeviceInfoHandler getXmlDeviceInfoHandler() {
		return this.xmlDeviceInfoHandler;
	}

	public boolean isNonDebuggableDevice() {
		return this.isNonDebuggableDevice;
	}

	public void setIsNonDebuggableDevice(boolean value) {
		this.isNonDebuggableDevice = value;
	}

	private boolean isNonDebuggableDevice = false;

	public boolean isNoMemoryDevice() {
		return this.isNoMemoryDevice;
	}

	public void setIsNoMemoryDevice(boolean value) {
		this.isNoMemoryDevice = value;
	}

	private boolean isNoMemoryDevice = false;

	protected String memoryServerXmlPath; // required property

	protected String xmlDeviceDescriptionFileName; // derived property based on
													// ProcessorID
													// characteristics

	private long targetIsaId;

	@Override
	public String getMemoryServerXmlPath() {
		return this.memoryServerXmlPath;
	}

	public void setMemoryServerXmlPath(String value) {
		// Encoded spaces are decoded and a trailing separator is added so that later code can
		// append file names directly. For example, with "/" as separator, "/opt/ms%20xml" becomes
		// "/opt/ms xml/".
		this.memoryServerXmlPath = value.replace("%20", " ");

		if (!this.memoryServerXmlPath.endsWith(File.separator)) {
			this.memoryServerXmlPath += File.separator;
		}
	}

	@Override
	public String getXmlDeviceDescriptionFileName() {
		return this.xmlDeviceDescriptionFileName;
	}

	@Override
	public void setXmlDeviceDescriptionFileName(String value) {
		this.xmlDeviceDescriptionFileName = value;

		// If an absolute or relative path was not passed down then prepend the
		// default one
		if (value.indexOf(File.separator) < 0) {
			this.xmlDeviceDescriptionFileName = this.memoryServerXmlPath + value;
		}

		// The trace shows the value as passed in, not the name with the directory prepended.
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			MemoryServerTrace.logInfo("setting Xml file to " + value, "TargetDeviceInfo.setXmlDeviceDescriptionFileName",
					this);
		}
	}

	public long getTargetIsaId() {
		return this.targetIsaId;
	}

	public boolean isARMdevice() {
		boolean result = false;
		// Reads strTargetIsaXXId, which is only filled in once setTargetProcessorId has run.
		if (this.strTargetIsaXXId.startsWith("TMS4")) {
			result = true;
		}

		return result;
	}

	@Override
	public long getTargetProcessorId() {
		return this.targetProcessorId;
	}

	/// <summary>
	/// Sets the Target Processor ID
	/// </summary>
	public void setTargetProcessorId(long value) {
		this.targetProcessorId = value;

		/*
		 * use the processor Id object to derive string representations of this
		 * processor Id
		 */
		TargetProcessorId procId = new TargetProcessorId(value, this.targetTypeId, this.isNoMemoryDevice);
		if (procId != null) {
			this.strTargetProcessorId = procId.getStrTargetProcessorId();
			this.strTargetIsaXId = procId.getStrTargetIsaXId();
			this.strTargetIsaXXId = procId.getStrTargetIsaXXId();
			// The core id starts as the full processor id string and is then shortened.
			this.strCoreId = this.strTargetProcessorId;
			int index = 0;
			if (this.strCoreId != null) {
				index = this.strCoreId.indexOf("TMS320");
			}
			// parse out the TMS320 string (length 6) from the strCoreId or else
			// it will
			// be taken as part of the xml filename when cores don't exist
			if (index >= 0) {
				// This cuts the first six characters whenever "TMS320" occurs anywhere in the
				// string, so it assumes the text is a prefix. For example, "TMS320C28XX" becomes
				// "C28XX".
				this.strCoreId = this.strCoreId.substring(6, this.strCoreId.length());
			}

			this.targetIsaId = procId.getTargetIsaId();
		}

		// The file name follows the processor id, so changing the id can move the device to a
		// different XML file.
		this.xmlDeviceDescriptionFileName = this.getXmlDeviceDescriptionFileName(this.memoryServerXmlPath);
	}

	private long targetProcessorId = 0;

	protected String strTargetProcessorId;

	protected String strCoreId;

	@Override
	public String getStrTargetProcessorId() {
		return this.strTargetProcessorId;
	}

	@Override
	public String getStrCoreId() {
		// Joins the core id and core number with an underscore. For example, core id "C28XX" with
		// core number 1 gives "C28XX_1".
		return this.strCoreId + "_" + this.getStrCoreNumber();
	}

	public void setCoreNumber(int value) {
		this.coreNumber = value;
	}

	public int getCoreNumber() {
		return this.coreNumber;
	}

	public String getStrCoreNumber() {
		return Integer.toString(this.coreNumber);
	}

	private int coreNumber = 0;

	protected String strTargetIsaXId;

	private String strTargetIsaXXId;
	protected EnumTargetType targetTypeId;

	@Override
	public String getStrTargetDescription() {
		return (this.getStrTargetProcessorId() + " (" + this.targetTypeId.toString() + ")");
	}

	@Override
	public String getStrTargetIsaXId() {
		return this.strTargetIsaXId;
	}

	@Override
	public String getStrTargetIsaXXId() {
		return this.strTargetIsaXXId;
	}

	@Override
	public EnumTargetType getTargetTypeId() {
		return this.targetTypeId;
	}

	@Override
	public String getStrTargetTypeId() {
		return this.targetTypeId.toString();
	}

	// Indicates number of pages of memory supported by this device
	// Derived from dspUser interface (IDspUser::get_NumberOfMemoryPages)
	@Override
	public short getNumMemoryPages() {
		return this.numMemoryPages;
	}

	// hold onto information obtained from the dspUser interface
	protected short numMemoryPages = 0;

	public boolean isMemoryColoringSupported() {
		boolean result = false;
		// Returns false until the XML handler exists, so before init the answer is false whatever
		// the device supports.
		if (this.xmlDeviceInfoHandler != null) {
			result = this.xmlDeviceInfoHandler.isMemoryLevelVisibilitySupported();
		}
		return result;
	}

	public boolean isAdrsSpecificErrorInfoSupported() {
		boolean result = false;
		if (this.xmlDeviceInfoHandler != null) {
			result = this.xmlDeviceInfoHandler.isGTI_GetMemWithStatSupported();
		}

		return result;
	}

	public void config(IDspTask refDspTask, IDspUser refDspUser) {
		this.dspTask = refDspTask;
		this.dspUser = refDspUser;

		// The new references replace the old ones before the target is queried again. An exception
		// from that query only goes to the trace, so config itself never throws.
		try {
			/*
			 * Initializes the target information from the dspUser; failures
			 * are only traced.
			 */
			this.getTargetInfo();
		}
		catch (Exception e) {
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logException(e.getMessage(), "TargetDeviceInfo.config", e, null);
			}
		}
	}

	protected synchronized void getTargetInfoFromXmlFile() {
		/*
		 * init XMLDeviceInfoHandler into an object that that can be used
		 */
		if ((this.xmlDeviceInfoHandler == null)
				|| (this.xmlDeviceInfoHandler.getXmlFileName().compareTo(this.xmlDeviceDescriptionFileName) != 0)) {
			if (this.xmlDeviceInfoHandler != null) {
				this.xmlDeviceInfoHandler.dispose();
			}
			this.xmlDeviceInfoHandler = new XmlDeviceInfoHandler(this.xmlDeviceDescriptionFileName, false, this.owner);
		}
	}

	public String getXmlDeviceDescriptionFileName(String memoryServerXmlPath) {
		String path = memoryServerXmlPath;

		String filename = "";
		String suffix = "";
		boolean found = false;
		int maxNumAttempts = 1;

		// Simulators get two search passes, the first with the "sim" suffix and the second without
		// it. All other target types get a single pass with no suffix.
		switch (this.targetTypeId) {
		case SIMULATOR:
			suffix = "sim";
			maxNumAttempts = 2;
			break;
		default:
			suffix = "";
			maxNumAttempts = 1;
			break;
		}

		boolean use645X = false;
		// The C645X file is used only for a C64XX ISA on a connected owner whose task can read
		// cache tag RAM.
		if ((this.strTargetIsaXXId.compareToIgnoreCase("TMS320C64XX") == 0) && !this.owner.isDisconnected()
				&& (this.dspTask != null) && (this.dspTask.capableCacheTagRamReader())) {
			use645X = true;
		}

		// If the directory does not exist, no file is tried and the result stays the empty string.
		File directory = new File(path);
		if (directory.exists()) {
			//
			// try each of the filename permutations for the specific
			// targetProcessorID as well as targetIsaID, first trying for the
			// simulator, then without the "sim" suffix
			//
			int numLoops = 0;
			// Each pass tries names from most specific to least: processor id, then ISA X id, then
			// ISA XX id or the C645X name. For example, a simulator with path "/x/" tries
			// "/x/<proc>sim.xml", "/x/<isaX>sim.xml" and "/x/<isaXX>sim.xml", then the same three
			// names without "sim".
			while (found == false && numLoops < maxNumAttempts) {
				filename = path + this.strTargetProcessorId + suffix + ".xml";
				if ((new File(filename)).exists()) {
					found = true;
				}
				else {
					filename = path + this.strTargetIsaXId + suffix + ".xml";
					if ((new File(filename)).exists()) {
						found = true;
					}
					else // the 645x check handles the 645x cases
					{
						if (!use645X) {
							filename = path + this.strTargetIsaXXId + suffix + ".xml";
						}
						else {
							filename = path + "TMS320C645X" + suffix + ".xml";
						}

						if ((new File(filename)).exists()) {
							found = true;
						}
					}
				}

				numLoops++;
				// Clearing the suffix makes a second simulator pass look for the plain file names.
				suffix = "";
			}

			if (!found) {
				// When nothing matched, the empty string is returned instead of the last name
				// tried.
				filename = "";
			}
		}
		else {
			path = "";
		}

		return filename;
	}

	@Override
	public boolean isMemoryPageNumberValid(short memoryPageNumber) {
		boolean retval = false;
		// Valid pages run from 0 to numMemoryPages - 1. For example, with 2 pages, 0 and 1 pass
		// while -1 and 2 fail.
		if ((memoryPageNumber >= 0) && (memoryPageNumber < this.numMemoryPages)) {
			retval = true;
		}
		return retval;
	}

	private void getTargetInfo() {
		if (this.dspUser != null) {
			try {
				this.targetTypeId = EnumTargetType.fromOrdinal(this.dspUser.getTargetType());
			}
			catch (Exception e) {
				// if get_TargetType fails then use EMULATOR
				this.targetTypeId = EnumTargetType.EMULATOR;
			}

			// The target type is set first because setTargetProcessorId passes it to
			// TargetProcessorId and uses it in the file name search.
			this.setTargetProcessorId(this.dspUser.getProcessorID());

			/*
			 * Prefetch and store the value for the numMemoryPages because it's
			 * used on every view
			 */
			this.numMemoryPages = this.dspUser.numberOfMemoryPages();

			/*
			 * If the target is not connected yet, read the number of pages
			 * again once it connects (one listener waits at a time).
			 */
			ITargetConnection targetConnection = this.dspTask.getTargetConnection();
			// The connection is taken from dspTask, so dspTask has to be set whenever dspUser is.
			if (ITargetConnection.ConnectionStatus.CONNECTED != targetConnection.getConnectionStatus2()
					&& this.updateNumberOfPagesOnConnect == null) {
				this.updateNumberOfPagesOnConnect = new ISimpleEventListener() {
					public void onEvent() {
						// Reads the page count again once the target connects. Clearing the field
						// lets a later getTargetInfo register a new listener if the target is not
						// connected by then.
						TargetDeviceInfo.this.numMemoryPages = TargetDeviceInfo.this.dspUser.numberOfMemoryPages();
						TargetDeviceInfo.this.updateNumberOfPagesOnConnect = null;
					}
				};

				targetConnection.onConnected().addISimpleEventListener(this.updateNumberOfPagesOnConnect);
			}
		}
	}

	private ISimpleEventListener updateNumberOfPagesOnConnect = null;

	@Override
	public BigInteger getMinAdrsInMemoryPage_big(short pageNumber) {
		// Every page starts at address 0, whatever page number is passed.
		return BigInteger.ZERO;
	}

	@Override
	public long getMinAdrsInMemoryPage(short pageNumber) {
		return this.getMinAdrsInMemoryPage_big(pageNumber).longValue();
	}

	public boolean isExtendedAddressingSupported() {
		boolean result = false;

		if (this.dspUser != null) {
			IDspValue dspTempAddress = null;
			try {
				// Encapsulate the temp variable (just to authenticate if
				// extended addressing is supported or not)
				dspTempAddress = this.dspUser
						.createDspValue(EnumDspValueType.DSP_FAR_POINTER.getInt(), 0);

				// A far pointer value with a non-zero size means extended addressing is supported.
				// The finally block disposes the temporary value even when sizeOf throws.
				if (dspTempAddress.sizeOf() > 0) {
					result = true;
				}
			}
			finally {
				if ((dspTempAddress != null) && !dspTempAddress.isDisposed())
					dspTempAddress.dispose();
			}
		}

		return result;
	}

	@Override
	public BigInteger getMaxAdrsInMemoryPage_big(short memoryPageNumber) {
		return this.getMaxAdrsInMemoryPage_big(memoryPageNumber, EnumMemoryViews.CPU_MEMORY_VIEW);
	}

	@Override
	public BigInteger getMaxAdrsInMemoryPage_big(short pageNumber, EnumMemoryViews view) {
		int adrsBusWidth = this.getMaxAddressBusWidth(pageNumber, view);

		// For example, a width of 32 gives 2^32 - 1 = 4294967295. The long overloads narrow this
		// with longValue, so a width of 64 comes back as -1.
		BigInteger biMaxAdrs = BigInteger.TWO.pow(adrsBusWidth);

		// maxAdrs = (2 ^ adrsBusWidth) - 1
		return biMaxAdrs.subtract(BigInteger.ONE);
	}

	@Override
	public long getMaxAdrsInMemoryPage(short memoryPageNumber) {
		return this.getMaxAdrsInMemoryPage(memoryPageNumber, EnumMemoryViews.CPU_MEMORY_VIEW);
	}

	@Override
	public long getMaxAdrsInMemoryPage(short pageNumber, EnumMemoryViews view) {
		return this.getMaxAdrsInMemoryPage_big(pageNumber, view).longValue();
	}

	@Override
	public int getMaxAddressBusWidth(short pageNumber, EnumMemoryViews view) {
		int adrsBusWidth = 0;

		// Only the physical and intermediate physical views read widths from the memory level
		// handler. A result of 0 from there, or any other view, falls through to the DSP query
		// below.
		if (view == EnumMemoryViews.PHYSICAL_MEMORY_VIEW) {
			adrsBusWidth = this.owner.getMemLevelInfoHdlr().getMaxPhysicalMemoryWidth();
		}
		else if (view == EnumMemoryViews.INTERMEDIATE_PHYSICAL_MEMORY_VIEW) {
			adrsBusWidth = this.owner.getMemLevelInfoHdlr().getMaxIntermediatePhysicalMemoryWidth();
		}

		if (adrsBusWidth == 0) {
			adrsBusWidth = 32;
			if (this.dspUser != null) {
				try {
					// If this call throws, adrsBusWidth keeps the default of 32.
					adrsBusWidth = this.dspUser.addrSizeInBits(pageNumber);
				}
				catch (Exception ex) {
					if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
						MemoryServerTrace.logException("DspUser.get_AddrSizeInBits threw exception",
								"TargetDeviceInfo.getMaxAdrsInMemoryPage", ex, this);
					}
				}
			}
			else {
				// Without a dspUser, devices with several memory pages default
				// to 16-bit addressing
				if (this.numMemoryPages > 1) {
					adrsBusWidth = 16;
				}
			}
		}

		return adrsBusWidth;
	}

	public BigInteger getLengthOfMemoryPageInMaus_big(short pageNumber) {
		// The page length in MAUs is 2^width. For example, a width of 16 gives 65536, and the
		// default width of 32 gives 4294967296.
		int adrsBusWidth = 32;

		if (this.dspUser != null) {
			try {
				adrsBusWidth = this.dspUser.addrSizeInBits(pageNumber);
			}
			catch (Exception ex) {
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("DspUser.get_AddrSizeInBits threw exception",
							"TargetDeviceInfo.GetLengthOfMemoryPageInMaus", ex, this);
				}
			}
		}

		return BigInteger.TWO.pow(adrsBusWidth);
	}

	public long getLengthOfMemoryPageInMaus(short pageNumber) {
		return this.getLengthOfMemoryPageInMaus_big(pageNumber).longValue();
	}

	public BigInteger getLengthOfMemoryPageInBytes_big(short pageNumber) {
		int adrsBusWidth = 32;

		if (this.dspUser != null) {
			try {
				adrsBusWidth = this.dspUser.addrSizeInBits(pageNumber);
			}
			catch (Exception ex) {
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("DspUser.get_AddrSizeInBits threw exception",
							"TargetDeviceInfo.getLengthOfMemoryPageInBytes", ex, this);
				}
			}
		}

		// 2^(address width) MAUs times the bytes per MAU. For example, width 16 and 2 bytes per
		// MAU give 2^17.
		return BigInteger.TWO.pow(adrsBusWidth).multiply(BigInteger.valueOf(this.getNumBytesPerMauInMemoryPage(pageNumber)));
	}

	public long getLengthOfMemoryPageInBytes(short pageNumber) {
		return this.getLengthOfMemoryPageInBytes_big(pageNumber).longValue();
	}

	@Override
	public int getMemoryPageDataWidth(short pageNumber) {
		// Returns 32 bits when there is no dspUser or when the query throws.
		int result = 32;

		if (this.dspUser != null) {
			try {
				result = this.dspUser.wordSizeInBits(pageNumber);
			}
			catch (Exception ex) {
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("DspUser.get_WordSizeInBits threw exception",
							"TargetDeviceInfo.getMemoryPageDataWidth", ex, this);
				}
			}
		}

		return result;
	}

	@Override
	public BigInteger getNumMausInAddressRange(BigInteger startAdrs, BigInteger endAdrs, short pageNumber) {
		BigInteger result = BigInteger.ZERO;
		if (endAdrs.compareTo(startAdrs) >= 0) // startAdrs <= endAdrs meaning
											// high > low; also result >= 0
		{
			// The count includes both ends, so 0x100 to 0x1FF gives 256. A reversed range gives 0
			// instead of a negative count.
			result = (endAdrs.subtract(startAdrs)).add(BigInteger.ONE);
		}

		return result;
	}

	@Override
	public long getNumMausInAddressRange(long startAdrs, long endAdrs, short pageNumber) {
		// The long arguments go through UBigInt64.valueOf, and the result is narrowed back with
		// longValue.
		return this.getNumMausInAddressRange(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs), pageNumber)
				.longValue();
	}

	public short getNumBytesPerMauInMemoryPage(short pageNumber) {
		// The fallback of 4 bytes per MAU applies when there is no dspUser or when the query
		// throws.
		short retval = 4;

		if (this.dspUser != null) {
			try {
				// A size of 16 bits gives 2 bytes. Sizes below 8 bits give 0.
				retval = (short) (this.dspUser.addressableDataSizeInBits(pageNumber) >> 3);
				// the value returned from Dsp is in bits,
				// so dividing by 8 to get bytes.
			}
			catch (Exception ex) {
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("DspUser.get_AddressableDataSizeInBits threw exception",
							"TargetDeviceInfo.GetNumBytesPerMauInMemoryPage", ex, this);
				}
			}
		}

		return retval;
	}

	@Override
	public int getMinNumMausPerMemoryRead() {
		// When the DSP reports its map as on, a single MAU is enough, and the configured minimum
		// is ignored.
		if ((this.dspUser != null) && this.dspUser.getMapOn()) {
			return 1;
		}
		else {
			return this.minNumMausPerMemoryRead;
		}
	}

	@Override
	public void setMinNumMausPerMemoryRead(int value) {
		this.minNumMausPerMemoryRead = value;
	}

	private int minNumMausPerMemoryRead = 1;

	@Override
	public BigInteger getEndAdrsInRange(BigInteger startAdrs, BigInteger numMaus, short pageNumber) {
		// The end is start + numMaus - 1. For example, start 0x1000 with 16 MAUs ends at 0x100F. A
		// count of 0 gives start - 1.
		return startAdrs.add(numMaus.subtract(BigInteger.ONE));
	}

	@Override
	public long getEndAdrsInRange(long startAdrs, long numMaus, short pageNumber) {
		return AddressUtil.add(startAdrs, numMaus - 1);
	}

	@Override
	public BigInteger getNextAdrs(BigInteger startAdrs, int sizeOfDataTypeInMAUs, short pageNumber) {
		// For example, start 0x2000 with a 3-MAU type is rounded to an increment of 4, so the next
		// address is 0x2004.
		int adrsIncr = this.getAdrsIncrementInMAUs(sizeOfDataTypeInMAUs, pageNumber);
		return startAdrs.add(UBigInt64.valueOf(adrsIncr));
	}

	@Override
	public long getNextAdrs(long startAdrs, int sizeOfDataTypeInMAUs, short pageNumber) {
		return this.getNextAdrs(UBigInt64.valueOf(startAdrs), sizeOfDataTypeInMAUs, pageNumber).longValue();
	}

	public int getAdrsIncrementInMAUs(int sizeOfDataTypeInMAUs, short pageNumber) {
		// Sizes 5 to 7 become 8, sizes 9 to 15 become 16, and 3 becomes 4. All other sizes are
		// returned unchanged, for example 1, 8 or 17.
		int adrsIncr = sizeOfDataTypeInMAUs;

		// round sizes between 8 and 16 MAUs up to 16
		if ((sizeOfDataTypeInMAUs > 8) && (sizeOfDataTypeInMAUs < 16)) {
			adrsIncr = 16;
		}

		// round sizes between 4 and 8 MAUs up to 8
		if ((sizeOfDataTypeInMAUs > 4) && (sizeOfDataTypeInMAUs < 8)) {
			adrsIncr = 8;
		}

		// Added for 24-bit (Char3) size
		if (sizeOfDataTypeInMAUs == 3) {
			adrsIncr = 4;
		}

		return adrsIncr;
	}

	@Override
	public boolean isDisposed() {
		return this.disposed;
	}

	// It is volatile so that isDisposed can read it without taking the lock that dispose holds.
	private volatile boolean disposed = false;

	@Override
	public void dispose() {
		dispose(true);
	}

	public synchronized void dispose(boolean disposing) {
		// Check to see if Dispose has already been called.
		if (!this.disposed) {
			// Calling with false only marks the object as disposed and leaves the XML handler
			// open. A second call of either kind does nothing.
			if (disposing) {
				try {
					/* Dispose all managed resources */
					if ((this.xmlDeviceInfoHandler != null) && !this.xmlDeviceInfoHandler.isDisposed()) {
						this.xmlDeviceInfoHandler.dispose();
					}

					// Exceptions thrown while disposing the handler are swallowed, so the object
					// is still marked disposed afterwards.
					this.xmlDeviceInfoHandler = null;
				}
				catch (Exception ex) {
				}
			}

			/* Note disposing has been done. */
			this.disposed = true;
		}
	}

	// Does nothing; the body is empty.
	public void acquire() {}

}
