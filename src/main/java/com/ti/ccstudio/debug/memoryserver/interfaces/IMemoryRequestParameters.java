package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * The parameters of a memory request that a multi-level read needs.
 */
public interface IMemoryRequestParameters
{
	/**
	 * MemoryRequestDescriptor answers these from its config, so a read follows the request's own
	 * view, page and data type.
	 */
	EnumMemoryViews getMemoryView();

	short getPageNumber();

	EnumDspValueType getFormatDataType();
}
