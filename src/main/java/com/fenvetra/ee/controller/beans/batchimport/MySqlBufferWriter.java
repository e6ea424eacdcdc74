/*
 * Turns single Java values into text bytes in a ByteBuffer, writing a comma after each value;
 * putRecordDelimiterIntoBuffer writes a semicolon to end a record. putDataIntoBuffer picks a
 * private writer from the value's runtime class. Numbers use their Java toString text and booleans
 * become 1 or 0. Strings and nulls go through PerfDataUtils. Calling it with 42, then true, then
 * the delimiter gives "42,1,;".
 */
package com.fenvetra.ee.controller.beans.batchimport;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class MySqlBufferWriter {
	public void putDataIntoBuffer(ByteBuffer outStream, Object data) throws BufferOverflowException, IllegalArgumentException {
		if(data != null) {
			// Enums are replaced by their name() before type checks, so they take the String
			// branch.
			if (data.getClass().isEnum()) {
				data = ((Enum<?>)data).name();
			}
			if (data.getClass() == Long.class || data.getClass() == long.class) {
				putLongDataIntoBuffer(outStream, (Long) data);
			} else if (data.getClass() == String.class) {
				putStringDataIntoBuffer(outStream, (String) data);
			} else if (data.getClass() == Integer.class || data.getClass() == int.class) {
				putIntDataIntoBuffer(outStream, (Integer) data);
			} else if (data.getClass() == Boolean.class || data.getClass() == boolean.class) {
				putBooleanDataIntoBuffer(outStream, (Boolean) data);
			} else if (data.getClass() == Float.class || data.getClass() == float.class) {
				putFloatDataIntoBuffer(outStream, (Float) data);
			} else if (data.getClass() == Double.class || data.getClass() == double.class) {
				putDoubleDataIntoBuffer(outStream, (Double) data);
			} else if (data.getClass() == byte[].class) {
				putByteArrayDataIntoBuffer(outStream, (byte[]) data);
			} else {
				// Other types, such as Short or Character, throw here before the comma is written,
				// so this call adds nothing to the buffer.
				throw new IllegalArgumentException("Argument type not supported");
			}
		} else {
			putStringDataIntoBuffer(outStream, null);
		}
		// The comma follows every value, including null and the last one in a record.
		outStream.put((byte) ',');
	}

	private void putByteArrayDataIntoBuffer(ByteBuffer outStream,
			byte[] data) throws BufferOverflowException{
		if(data != null) {
			// Bytes are copied raw, without going through the string helper.
			outStream.put(data);
		} else {
			putStringDataIntoBuffer(outStream, null);
		}	
	}
	
	private void putLongDataIntoBuffer(ByteBuffer outStream, Long data) throws BufferOverflowException {
		if(data != null) {
			// The decimal text is ASCII digits and sign, so the default charset of getBytes() does
			// not change the bytes.
			outStream.put(Long.toString(data).getBytes());
		} else {
			putStringDataIntoBuffer(outStream, null);
		}
	}

	private void putIntDataIntoBuffer(ByteBuffer outStream, Integer data) throws BufferOverflowException {
		if(data != null) {
			outStream.put(Integer.toString(data).getBytes());
		} else {
			putStringDataIntoBuffer(outStream, null);
		}
	}
	
	private void putFloatDataIntoBuffer(ByteBuffer outStream, Float data) throws BufferOverflowException {
		if(data != null) {
			// Float.toString can give forms like "1.0E10", "NaN" or "Infinity".
			outStream.put(Float.toString(data).getBytes());
		} else {
			putStringDataIntoBuffer(outStream, null);
		}
	}
	
	private void putDoubleDataIntoBuffer(ByteBuffer outStream, Double data) throws BufferOverflowException {
		if(data != null) {
			outStream.put(Double.toString(data).getBytes());
		} else {
			putStringDataIntoBuffer(outStream, null);
		}
	}

	private void putBooleanDataIntoBuffer(ByteBuffer outStream, Boolean data) throws BufferOverflowException {
		if (data == null) {
			putStringDataIntoBuffer(outStream, null);
		} else {
			Integer intVal;
			// true is written as 1 and false as 0, through the int path.
			if (data) {
				intVal = 1;
			} else {
				intVal = 0;
			}
			putIntDataIntoBuffer(outStream, intVal);
		}
	}
		
	private void  putStringDataIntoBuffer(ByteBuffer outStream, String data) throws BufferOverflowException {
		PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, data);
	}
	public void putRecordDelimiterIntoBuffer(ByteBuffer outStream) throws BufferOverflowException {
		outStream.put((byte) ';');
	}
}
