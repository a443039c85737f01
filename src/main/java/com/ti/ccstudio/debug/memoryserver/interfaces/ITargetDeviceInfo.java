/*
 * Describes a target device to the memory server: where its XML device description lives, the
 * target's identity strings, and the address geometry of each memory page. Address queries come in
 * long and BigInteger forms, the latter for addresses that may not fit in a long.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;

import java.math.BigInteger;

public interface ITargetDeviceInfo
{

	public abstract String getMemoryServerXmlPath();

	public abstract String getXmlDeviceDescriptionFileName();

	/**
	 * Declared without modifiers, but interface methods are implicitly public and abstract, so it
	 * is as visible as the rest.
	 */
	void setXmlDeviceDescriptionFileName(String fileName);

	public abstract int getMinNumMausPerMemoryRead();

	void setMinNumMausPerMemoryRead(int minNumMausPerMemoryRead);

	public abstract EnumTargetType getTargetTypeId();

	public abstract XmlDeviceInfoHandler getXmlDeviceInfoHandler();

	public abstract long getTargetProcessorId();

	public abstract long getNumMausInAddressRange(long startAdrs, long endAdrs, short memoryPageNum);
	
	/**
	 * Can share its name with the long form because its parameter types differ.
	 */
	public abstract BigInteger getNumMausInAddressRange(BigInteger startAdrs, BigInteger endAdrs, short memoryPageNum);

	public abstract long getEndAdrsInRange(long startAdrs, long lengthInMaus, short memoryPageNum);
	
	public abstract BigInteger getEndAdrsInRange(BigInteger startAdrs, BigInteger lengthInMaus, short memoryPageNum);

	public abstract short getNumMemoryPages();

	public abstract int getMemoryPageDataWidth(short memoryPageNum);

	public abstract String getStrTargetTypeId();

	public abstract String getStrTargetProcessorId();

	public abstract String getStrTargetDescription();

	public abstract String getStrCoreId();

	public abstract String getStrTargetIsaXId();

	public abstract String getStrTargetIsaXXId();

	public abstract void init();

	public abstract long getMinAdrsInMemoryPage(short memoryPageNum);
	
	/**
	 * Needs its own name because it takes the same single short parameter as the long form, and
	 * Java cannot overload on return type alone.
	 */
	public abstract BigInteger getMinAdrsInMemoryPage_big(short memoryPageNum);

	public abstract long getMaxAdrsInMemoryPage(short memoryPageNum);
	
	public abstract BigInteger getMaxAdrsInMemoryPage_big(short memoryPageNum);

	/**
	 * Adds a memory view, so the maximum address can depend on the view as well as the page.
	 */
	public abstract long getMaxAdrsInMemoryPage(short memoryPageNum, EnumMemoryViews memoryView);
	
	public abstract BigInteger getMaxAdrsInMemoryPage_big(short memoryPageNum, EnumMemoryViews memoryView);

	public abstract int getMaxAddressBusWidth(short memoryPageNum, EnumMemoryViews memoryView);

	public abstract long getNextAdrs(long startAdrs, int numMausFromStartAddress, short memoryPageNum);
	
	public abstract BigInteger getNextAdrs(BigInteger startAdrs, int numMausFromStartAddress, short memoryPageNum);

	public abstract boolean isMemoryPageNumberValid(short memoryPageNum);

}
