/*
 * Reads one memory range from several levels of the target's memory hierarchy and turns the
 * results into displayable items. The constructor picks the views to read and issues one
 * asynchronous read per level. Each read goes through its own IDspMemory, kept in
 * memViewToDataMap. onEvent counts the completions and, after the last one, hands
 * requestDesc.notifyClient() to a shared thread pool. Later callers map an address to a value
 * index with getFormattedDataIndex and a level to a view index with getViewIndex. They then call
 * populateMemoryItem, which converts every level once and copies a value, or a filler string
 * chosen from the error code, into the caller's item.
 */
package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSpecialDisplayStrings;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemLevelInfoHdlr;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.MemoryItem;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.MemoryRWHandler;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspMemory2;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemoryRead implements IObjectEventListener<IMemoryAccessEventData>
{
    /**
     * Shared by every instance; client notification runs on one of its five threads rather than on
     * the thread that delivered the read event.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(5);       
    
    /**
     * One per memory level read: the memory object the read went through, and the values converted
     * from it once all reads finish (null until readFormattedData runs).
     */
    private class DataPair
    {
        public IDspMemory dspMemory;
        public List<IDspMemory.IMemoryValue> formattedData;
    }
    
    /**
     * Incremented only inside onEvent's synchronized block; the reads are complete when it equals
     * numPendingRequests.
     */
    private int memoryReadRequestsCompleted;
    private ArrayList<MemoryTypeDescriptor> listOfMemViews;
    private HashMap<MemoryTypeDescriptor, DataPair> memViewToDataMap= new HashMap<MemoryTypeDescriptor, MemoryRead.DataPair>();
    /**
     * Makes readFormattedData convert the data only once per instance.
     */
    private boolean formattedDataRead= false;
    IMemoryRequestParameters params;
    private IDspTask dspTask;
    RequestDspValue requestDspValue;
    private int addressableUnitSizeInBytes;
    MemoryRequestDescriptor requestDesc;
    private int numPendingRequests;

    
    MemoryRead(long startAddress, long lengthInMaus, IMemoryRequestParameters params, MemoryRequestDescriptor requestDesc, ArrayList<MemoryTypeDescriptor> cpuListOfViews, IDspTask dspTask, MemLevelInfoHdlr memLevelInfo){
        this.requestDesc=requestDesc;
        this.dspTask=dspTask;
        this.params=params;
        this.requestDspValue= new RequestDspValue(dspTask, params);        
        // Page data width in bits shifted right by 3, e.g. 16 bits gives 2 bytes; used to size the
        // filler strings.
        addressableUnitSizeInBytes= this.dspTask.createDspUser().addressableDataSizeInBits(params.getPageNumber())>> 3;        
        // The views must be set before the reads are created, because createMemoryReadRequests
        // walks listOfMemViews.
        initMemoryViews(params, cpuListOfViews);
        requestDesc.setReadRequest(this);
        createMemoryReadRequests(startAddress,lengthInMaus, params, this.dspTask, memLevelInfo);
    }
    
    /**
     * Non-CPU views read only the first entry of cpuListOfViews, so that list must hold at least
     * one descriptor.
     */
    private void initMemoryViews(IMemoryRequestParameters params,
            ArrayList<MemoryTypeDescriptor> cpuListOfViews) {
        if (params.getMemoryView() == EnumMemoryViews.CPU_MEMORY_VIEW){
            listOfMemViews= cpuListOfViews;
        } else {
            listOfMemViews= new ArrayList<MemoryTypeDescriptor>();
            listOfMemViews.add(cpuListOfViews.get(0));
        }
        
    }

    private void createMemoryReadRequests(long startAddress, long lengthInMaus, IMemoryRequestParameters params, IDspTask dspTask, MemLevelInfoHdlr memLevelInfo) {        
        IDspMemory memoryObj= null;
        IMemoryAccess access= dspTask.getMemoryAccess();
        
        Iterator<MemoryTypeDescriptor> iter= listOfMemViews.iterator(); 
        MemoryTypeDescriptor memView= null;
        ArrayList<MemoryTypeDescriptor> listOfMemViewsToRead= new ArrayList<MemoryTypeDescriptor>();
        // Takes views in order, up to and including the first one that cannot be bypassed, e.g.
        // bypassable, fixed, bypassable reads the first two; an empty list makes iter.next() throw
        // NoSuchElementException.
        do{
            memView=iter.next();
            listOfMemViewsToRead.add(memView);            
        }
        while(memView.canBeBypassed() && iter.hasNext());                        
        // Set before any read is requested, so a completion arriving early is compared against the
        // full count.
        numPendingRequests= listOfMemViewsToRead.size();
        for(MemoryTypeDescriptor memViewToRead: listOfMemViewsToRead){
            
            // Each level gets its own memory object over the same start address and length, with
            // the length narrowed to int.
            memoryObj= access.createDspMemory(access.createDspValue(IDspValue.Type.UDATA64, startAddress), (int)lengthInMaus, params.getPageNumber());
            int memAccess=memLevelInfo.calculateMemAccessIdFlags(params.getMemoryView(), memViewToRead.getGtiMemHierarchyReadEnableFlags());
            memoryObj.getIDspMemory2().setMemoryAccessLevel(memAccess);            
            DataPair data= new DataPair();
            data.dspMemory=memoryObj;
            memViewToDataMap.put(memViewToRead, data);
            // Passes this object as the listener, so completions come back through onEvent.
            access.requestMemoryRead(memoryObj, this);
        }   
    }    
    
    
    @Override
    public void onEvent(IMemoryAccessEventData data) {
        synchronized(this){
            memoryReadRequestsCompleted++;        
            // Only the completion that brings the count up to numPendingRequests schedules the
            // notification, so the client is notified once.
            if (memoryReadRequestsCompleted==numPendingRequests)
            {                
                pool.execute(new Runnable(){
                    @Override
                    public void run(){
                        requestDesc.notifyClient();                          
                    }
                });            
            }
        }
    }

    public boolean isCompleted(){
        return memoryReadRequestsCompleted==numPendingRequests;
    } 
    
    /**
     * On first use, fills each level's formattedData. It allocates one MemoryItem per value and
     * lets getValues write into them, switching to the REAL format when RequestDspValue.useQValue
     * accepts the Q setting.
     */
    private void readFormattedData()
    {        
        if (!formattedDataRead){
            // The assert is checked only when assertions are enabled; callers must wait for
            // completion before populating items.
            assert(isCompleted());        
            for (DataPair dataPair :memViewToDataMap.values()){
                IDspMemory2 dspMemory= dataPair.dspMemory.getIDspMemory2();                            
                List<IDspMemory.IMemoryValue> memValuesToRead= new ArrayList<IDspMemory.IMemoryValue>();
                // Integer division drops a trailing partial value, e.g. 16 MAUs of 2-MAU values
                // gives 8 items but 15 MAUs gives 7.
                int length= (int)(requestDesc.getLengthInMAUs()/requestDspValue.getDataSizeInMaus());
                for (int i=0;i<(length);i++)
                {                
                    IDspMemory.IMemoryValue memVal= new MemoryItem();
                    memValuesToRead.add(i,memVal);                
                }
                dataPair.formattedData= memValuesToRead;
                EnumStringFormatStyle formatToUse = 
                        RequestDspValue.useQValue(requestDesc.getFloatingPointQ(), requestDesc.getFormatStyle())?
                                EnumStringFormatStyle.REAL:
                                requestDesc.getFormatStyle();
                dspMemory.getValues(memValuesToRead, 
                        requestDspValue.getDspValue(), 
                        MemoryRWHandler.convertToIDspValueFormat(formatToUse), 
                        0,
                        requestDesc.getFloatingPointQ());
                
                

            }
            formattedDataRead= true;
        }
    }
    
    /**
     * Searches from index 1 only, so the first view's level and a level not in the list both give
     * 0.
     */
    public int getViewIndex(EnumMemoryLevelIndex level){
        int viewIndex=0;
        boolean found=false;
        for (int i=1;i<listOfMemViews.size();i++){
            if (listOfMemViews.get(i).getMemoryLevelIndex()==level){
                found=true;
                viewIndex=i;
                break;
            }
        }
        return (found)? viewIndex : 0;        
    }
    
    /**
     * Index 0, or a request for a single level, reads that level's item directly; otherwise the
     * levels from viewIndex onward are searched for a hit.
     */
    public boolean populateMemoryItem(int formattedDataIndex, IMemoryItem itemToPopulate, int viewIndex, boolean readAllLevelsBelow){
        readFormattedData();
        if (viewIndex==0 || !readAllLevelsBelow){            
            return populateMemoryItem(itemToPopulate,getMemItemFromIndex(formattedDataIndex, viewIndex));
        } else {
            return populateMemoryItemFromAllLevels(itemToPopulate,formattedDataIndex, viewIndex);     
                    
        }      
    }
    
    /**
     * Returns true only when some level from index onward has a nonzero hit code and an OK result,
     * and stops at the first such level. Views past the ones actually read have no map entry and
     * so yield no item.
     */
    private boolean populateMemoryItemFromAllLevels(IMemoryItem itemToPopulate,
            int formattedDataIndex, int index) {
        boolean validDataFound=false;
        boolean noHits=true;
        MemoryItem memItem=null;
        int levelIndex;
        //first find a hit
        for (levelIndex=index;!validDataFound && levelIndex<numPendingRequests;levelIndex++){
            memItem= getMemItemFromIndex(formattedDataIndex, levelIndex);
            // getMemItemFromIndex returns null past the converted data; such a level has no hit.
            if (memItem!=null && memItem.getGtiHitCode()!=0){
                noHits=false;
                validDataFound=populateMemoryItem(itemToPopulate,memItem);
            }
        }
        // With no hit anywhere, each erroring level overwrites the item, going from the last level
        // back to index, so the error nearest index is the one left.
        if (noHits)
        {
            //no hit: walk back up from the last level and report the errors found
            for (levelIndex=(numPendingRequests-1);levelIndex>=index;levelIndex--)
            {
                memItem= getMemItemFromIndex(formattedDataIndex, levelIndex);
                if (memItem!=null && memItem.getGtiErrorCode()!=EnumGtiMemResult.MEM_ACCESS_OK){
                    populateMemoryItem(itemToPopulate,memItem);
                }
            }
        } 
        return validDataFound;
    }

    /**
     * Returns null for a view that was never read, before conversion has run, or when offset is
     * past the converted values.
     */
    private MemoryItem getMemItemFromIndex(int offset, int index){
        MemoryItem memItem=null;
        MemoryTypeDescriptor memLevel=listOfMemViews.get(index);
        DataPair hashData=memViewToDataMap.get(memLevel);
        if (hashData!=null){
            List<IDspMemory.IMemoryValue> formattedData= hashData.formattedData;
            if (formattedData !=null && formattedData.size() > offset){
                memItem=(MemoryItem)formattedData.get(offset);
            }
        }         
           return memItem;
    }
    
    /**
     * A null memItem leaves the target untouched and returns false. Otherwise a failed read shows
     * a filler string instead of data, and the result is true only for MEM_ACCESS_OK.
     */
    private boolean populateMemoryItem(IMemoryItem itemToPopulate,
            MemoryItem memItem) {
        EnumGtiMemResult gtiError= EnumGtiMemResult.MEM_NOT_PRESENT;
        if (memItem!=null) {
            gtiError= memItem.getGtiErrorCode();
            String dataValue=(gtiError==EnumGtiMemResult.MEM_ACCESS_OK)?
                    memItem.getDataValue(): getSpecialDataString(gtiError);
            itemToPopulate.setDataValue(dataValue);
            itemToPopulate.setErrorCode(memItem.getGtiErrorCode().ordinal());
            itemToPopulate.setErrorString(memItem.getErrorString());
            itemToPopulate.setErrorCode(EnumMemoryServerErrorCodes.fromEnumGtiMemResult(memItem.getGtiErrorCode()));
            itemToPopulate.setMemoryLevelIndex(actualLevelHit(memItem.getGtiHitCode()));
        }
        return gtiError==EnumGtiMemResult.MEM_ACCESS_OK;
           
    }
    
    public List<MemoryTypeDescriptor> getListOfMemoryViews(){
        return listOfMemViews;
    }

    /**
     * Finds the first view whose read-enable flags overlap the hit code, then the first of its
     * associated types that also overlaps. A view with no overlapping associated type is passed
     * over, and NONE comes back when nothing matches.
     */
    private EnumMemoryLevelIndex actualLevelHit(int gtiHitCode) {
        for (MemoryTypeDescriptor memLevelObj :listOfMemViews)
        {
            if ((memLevelObj.getGtiMemHierarchyReadEnableFlags() & gtiHitCode)!=0) {
                for (MemoryTypeDescriptor associatedLevel: memLevelObj.getListOfAssociatedMemTypes()) {
                    if ((associatedLevel.getGtiMemHierarchyReadEnableFlags() & gtiHitCode)!=0) {
                        return associatedLevel.getMemoryLevelIndex();
                    }
                }
            }
        }
        return EnumMemoryLevelIndex.NONE;
    }

    public int getFormattedDataIndex(long adrs) {
        // Offset from the request start counted in values, e.g. start 0x100, address 0x108 and
        // 2-MAU values give index 4.
        long index= (adrs-requestDesc.getStartAdrs())/requestDspValue.getDataSizeInMaus();
        return (int)(index);
        
    }
    
    public long getNextAdrs(long adrs) {
        // Steps one value forward, in the same unit getFormattedDataIndex divides by.
        return adrs+requestDspValue.getDataSizeInMaus();
    }
    
    
    /**
     * Maps a display category to a filler string; NONE, and so MEM_ACCESS_OK, gives a single
     * space.
     */
    private String getSpecialDataString(EnumSpecialDisplayStrings stringType){
        String result = " ";
        switch (stringType){
            case DATA_NOT_REQUESTED:
                result = getUnknownDataStringForMemoryItem(".");
                break;
            case NO_DATA_AVAILABLE:
                result = getUnknownDataStringForMemoryItem("-");
                break;
            case ERROR_READING_MEMORY:
                result = getUnknownDataStringForMemoryItem("?");
                break;
            case NON_EMULATABLE_SECURE_MEMORY:
                result = getUnknownDataStringForMemoryItem("*");
                break;
            case MEMORY_DOES_NOT_EXIST:
                result = getUnknownDataStringForMemoryItem("X");
                break;
            case NONE:
            default:
                break;
        }
        return result;
    }
    
    /**
     * Repeats the character twice per byte for each byte of a MAU, then once per MAU of the value,
     * e.g. 2-byte MAUs, 2-MAU values and "?" give eight "?".
     */
    private String getUnknownDataStringForMemoryItem(String nibbleString){
        String result = "";
        String mauString = "";
        int bytesPerMau = addressableUnitSizeInBytes;
        while (bytesPerMau-- > 0)
                mauString+=nibbleString+nibbleString;
 
        long numMAUs = requestDspValue.getDataSizeInMaus();
        while (numMAUs-- > 0)
            result+=mauString;
        return result;
    }
    
    /**
     * Groups target and debug-server results into display categories; any result not listed falls
     * to ERROR_READING_MEMORY.
     */
    private String getSpecialDataString(EnumGtiMemResult error){
        EnumSpecialDisplayStrings displayStringEnum = EnumSpecialDisplayStrings.NONE;
        switch (error){
        case MEM_ACCESS_OK:
            displayStringEnum=EnumSpecialDisplayStrings.NONE;
            break;
            
        case DEBUG_SERVER_ERROR_TARGET_ACCESS_FAILED:
        case MEM_ACCESS_FAILED:
            displayStringEnum= EnumSpecialDisplayStrings.ERROR_READING_MEMORY;
            break;
            
        case MEM_ACCESS_SECURITY_VIOLATION:
            displayStringEnum= EnumSpecialDisplayStrings.NON_EMULATABLE_SECURE_MEMORY;
            break;
            
        case DEBUG_SERVER_ERROR_ACCESS_NOT_ATTEMPTED:
        case DEBUG_SERVER_ERROR_NOT_IN_MEMORY_MAP:
        case MEM_ACCESS_NOT_ATTEMPTED:
            displayStringEnum= EnumSpecialDisplayStrings.NO_DATA_AVAILABLE;
            break;
            
        case MEM_NOT_PRESENT:
            displayStringEnum= EnumSpecialDisplayStrings.MEMORY_DOES_NOT_EXIST;
            break;
            
        case MEM_ACCESS_INVALID:
            displayStringEnum= EnumSpecialDisplayStrings.ERROR_READING_MEMORY;
            break;
            
        case MEM_REGION_DSP_MEMORY_OBJECT_NULL:
            displayStringEnum= EnumSpecialDisplayStrings.NO_DATA_AVAILABLE;
            break;
            
        case DEBUG_SERVER_ERROR_INVALID_INDEX_INTO_MEMORY_OBJECT:
        case UNDEFINED_MEM_ACCESS_ERROR_CODE:
        default:
            displayStringEnum= EnumSpecialDisplayStrings.ERROR_READING_MEMORY;
            break;
        }
           return getSpecialDataString(displayStringEnum);
           
    }

      
}
