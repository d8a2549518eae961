/*
 * Sorts the integer status codes passed to the GATT callback. isGattError treats every non-zero
 * status as an error. isConnectionError answers true for GATT_ERROR or for any code in
 * ConnectionError's list. The other constants only give names to status and operation codes; the
 * checks read GATT_SUCCESS, GATT_ERROR and the connection codes.
 */
package org.tallario.mobime.services;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeServiceGattError {
    /**
     * Only GATT_SUCCESS, which is zero, counts as success, so every other value returns true,
     * including codes not named in this class.
     */
    public static boolean isGattError(int status){
        if (status != GATT_SUCCESS){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * In the service, this only changes what is logged. A status can pass isGattError and still
     * fail this test, for example GATT_INSUF_AUTHENTICATION, which is in neither list.
     */
    public static boolean isConnectionError(int status){
        if (ConnectionError.isConnectionError(status) || status == GATT_ERROR){
            return true;
        }
        else{
            return false;
        }
    }

    private static final int GATT_SUCCESS = 0x0000;
    private static final int GATT_INVALID_HANDLE = 0x0001;
    private static final int GATT_READ_NOT_PERMIT = 0x0002;
    private static final int GATT_WRITE_NOT_PERMIT = 0x0003;
    private static final int GATT_INVALID_PDU = 0x0004;
    private static final int GATT_INSUF_AUTHENTICATION = 0x0005;
    private static final int GATT_REQ_NOT_SUPPORTED = 0x0006;
    private static final int GATT_INVALID_OFFSET = 0x0007;
    private static final int GATT_INSUF_AUTHORIZATION = 0x0008;
    private static final int GATT_PREPARE_Q_FULL = 0x0009;
    private static final int GATT_NOT_FOUND = 0x000a;
    private static final int GATT_NOT_LONG = 0x000b;
    private static final int GATT_INSUF_KEY_SIZE = 0x000c;
    private static final int GATT_INVALID_ATTR_LEN = 0x000d;
    private static final int GATT_ERR_UNLIKELY = 0x000e;
    private static final int GATT_INSUF_ENCRYPTION = 0x000f;
    private static final int GATT_UNSUPPORT_GRP_TYPE = 0x0010;
    private static final int GATT_INSUF_RESOURCE = 0x0011;
    private static final String GATT_RESERVED = "GATT_RESERVED";
    private static final int GATT_ILLEGAL_PARAMETER = 0x0087;
    private static final int GATT_NO_RESOURCES = 0x0080;
    private static final int GATT_INTERNAL_ERROR = 0x0081;
    private static final int GATT_WRONG_STATE = 0x0082;
    private static final int GATT_DB_FULL = 0x0083;
    private static final int GATT_BUSY = 0x0084;
    /**
     * GATT_ERROR is the one code from this list that isConnectionError also counts as a connection
     * error.
     */
    private static final int GATT_ERROR = 0x0085;
    private static final int GATT_CMD_STARTED = 0x0086;
    private static final int GATT_PENDING = 0x0088;
    private static final int GATT_AUTH_FAIL = 0x0089;
    private static final int GATT_MORE = 0x008a;
    private static final int GATT_INVALID_CFG = 0x008b;
    private static final int GATT_DUP_REG = 0x008c;
    private static final int GATT_ALREADY_OPEN = 0x008d;
    private static final int GATT_CANCEL = 0x008e;
    private static final int GATT_CONGESTED = 0x008f;
    private static final int GATT_CCC_CFG_ERR = 0x00FD;
    private static final int GATT_PRC_IN_PROGRESS = 0x00FE;
    private static final int GATT_OUT_OF_RANGE = 0x00FF;

    public class CommunicationError {
        private static final int GATT_RSP_ERROR = 0x01;
        private static final int GATT_REQ_MTU = 0x02;
        private static final int GATT_RSP_MTU = 0x03;
        private static final int GATT_REQ_FIND_INFO = 0x04;
        private static final int GATT_RSP_FIND_INFO = 0x05;
        private static final int GATT_REQ_FIND_TYPE_VALUE = 0x06;
        private static final int GATT_RSP_FIND_TYPE_VALUE = 0x07;
        private static final int GATT_REQ_READ_BY_TYPE = 0x08;
        private static final int GATT_RSP_READ_BY_TYPE = 0x09;
        private static final int GATT_REQ_READ = 0x0A;
        private static final int GATT_RSP_READ = 0x0B;
        private static final int GATT_REQ_READ_BLOB = 0x0C;
        private static final int GATT_RSP_READ_BLOB = 0x0D;
        private static final int GATT_REQ_READ_MULTI = 0x0E;
        private static final int GATT_RSP_READ_MULTI = 0x0F;
        private static final int GATT_REQ_READ_BY_GRP_TYPE = 0x10;
        private static final int GATT_RSP_READ_BY_GRP_TYPE = 0x11;
        private static final int GATT_REQ_WRITE = 0x12;
        private static final int GATT_RSP_WRITE = 0x13;
        private static final int GATT_CMD_WRITE = 0x52;
        private static final int GATT_SIGN_CMD_WRITE = 0xD2;
        private static final int GATT_REQ_PREPARE_WRITE = 0x16;
        private static final int GATT_RSP_PREPARE_WRITE = 0x17;
        private static final int GATT_REQ_EXEC_WRITE = 0x18;
        private static final int GATT_RSP_EXEC_WRITE = 0x19;
        private static final int GATT_HANDLE_VALUE_NOTIF = 0x1B;
        private static final int GATT_HANDLE_VALUE_IND = 0x1D;
        private static final int GATT_HANDLE_VALUE_CONF = 0x1E;
        private static final int GATT_OP_CODE_MAX = 0x1F;
    }

    /**
     * Being private and static, this is reachable only through isConnectionError above.
     */
    private static class ConnectionError {
        /**
         * GATT_CONN_UNKNOWN is zero and is left out of the check below. Zero is also success for
         * isGattError, so from the service a zero status never reaches this check.
         */
        private static final int GATT_CONN_UNKNOWN = 0x0000;
        private static final int GATT_CONN_L2C_FAILURE = 0x0001;
        private static final int GATT_CONN_TIMEOUT = 0x0008;
        private static final int GATT_CONN_TERMINATE_PEER_USER = 0x0013;
        private static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x0016;
        private static final int GATT_CONN_FAIL_ESTABLISH = 0x003E;
        private static final int GATT_CONN_LMP_TIMEOUT = 0x0022;
        private static final int GATT_CONN_CANCEL = 0x0100;
        private static final int GATT_CONN_NONE = 0x0101;

        /**
         * The lists share values, so some codes count as connection errors whatever they were
         * meant to be. For example, 0x0008 matches both GATT_CONN_TIMEOUT and
         * GATT_INSUF_AUTHORIZATION, and 0x0001 matches both GATT_CONN_L2C_FAILURE and
         * GATT_INVALID_HANDLE.
         */
        public static boolean isConnectionError(int status){
            if (status == GATT_CONN_L2C_FAILURE ||
                    status == GATT_CONN_TIMEOUT ||
                    status == GATT_CONN_TERMINATE_PEER_USER ||
                    status == GATT_CONN_TERMINATE_LOCAL_HOST ||
                    status == GATT_CONN_FAIL_ESTABLISH ||
                    status == GATT_CONN_LMP_TIMEOUT ||
                    status == GATT_CONN_CANCEL ||
                    status == GATT_CONN_NONE){
                return true;
            }
            else{
                return false;
            }
        }
    }
}
