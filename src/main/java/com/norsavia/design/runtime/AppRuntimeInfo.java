/*
 * Holds the two socket numbers of a running application and converts them to and from an 8-byte
 * form.
 */
package com.norsavia.design.runtime;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class AppRuntimeInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    protected int dataSocket;
    protected int logSocket;
    
    public AppRuntimeInfo() {}
    
    /**
     * Reads the first 8 bytes as two big-endian ints, dataSocket then logSocket. An array shorter
     * than 8 bytes throws BufferUnderflowException.
     */
    public AppRuntimeInfo(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        
        this.dataSocket = bb.getInt();
        this.logSocket = bb.getInt();
    }
    
    public AppRuntimeInfo(int dataSocket, int logSocket) {
        this.dataSocket = dataSocket;
        this.logSocket = logSocket;
    }
    
    /**
     * Writes dataSocket then logSocket as big-endian ints, in the order the byte[] constructor
     * reads them. For example, 5 and 6 give 00 00 00 05 00 00 00 06.
     */
    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        
        bb.putInt(dataSocket);
        bb.putInt(logSocket);
        
        return bb.array();
    }

    /**
     * @return the dataSocket
     */
    public int getDataSocket() {
        return dataSocket;
    }

    /**
     * @param dataSocket the dataSocket to set
     */
    public void setDataSocket(int dataSocket) {
        this.dataSocket = dataSocket;
    }

    /**
     * @return the logSocket
     */
    public int getLogSocket() {
        return logSocket;
    }

    /**
     * @param logSocket the logSocket to set
     */
    public void setLogSocket(int logSocket) {
        this.logSocket = logSocket;
    }
}
