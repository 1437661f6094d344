/*
 * Fixed byte sequences of the light meter's serial protocol: the start command, the reply expected
 * to it, the positive answer, the download command and the two download acknowledgements.
 */
package au.net.welvedor.bluetoothdownloader;

public interface AutoLightCommands {
    //ASCII characters sent via bluetooth upon connecting to the AutoLight Plus
    static final byte[] ConnectionStartCommand = {'H','S','H','K'};
    static final byte[] ConnectionExpectedResponse = {'r', 'e', 'c', 'e', 'i', 'v', 'e', 'd', ' ', '4', ' ', 'c', 'h', 'a', 'r', 'a', 'c', 't', 'e', 'r', 's'};
    static final byte[] ConnectionPositiveReply = {'p'};
    static final byte[] ConnectionDownloadCmd = {'d'};
    static final byte[] ConnectionDownloadAckPositive = {'W', 'O', 'R', 'K', 'S'};
    static final byte[] ConnectionDownloadAckNegative = {'W', 'R', 'O', 'N', 'G'};
}
