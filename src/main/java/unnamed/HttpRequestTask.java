/*
 * Runs one binary POST exchange with the game server on a background thread and hands the decoded
 * reply to a GameScreen. The caller constructs the task, runs it, and may poll isTimedOut or call
 * cancel from another thread. performRequest serializes the handler for the current version, sends
 * it, checks the reply, then lets the reply's handler read the rest. Each blocking step writes a
 * fresh timestamp into the shared GameState.lastTime, which isTimedOut reads. On failure the
 * listener is told to retry, and shouldRetry and copy decide whether and how a new attempt is
 * built.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestTask implements Runnable {
    /**
     * Passed back unchanged to the listener's handleResult so it can tell which request finished.
     */
    public byte level = 0;
    private HttpConnection connection = null;
    private boolean cancelled = false;
    private boolean retryable = false;
    /**
     * Counts failed attempts that the code counts as retryable; copy carries it forward, so the
     * limit in shouldRetry spans all attempts.
     */
    private byte failureCount = 0;
    private GameScreen listener = null;
    /**
     * 0 means not started, 1 means sending, 2 means reading the reply, and 3 means finished. Only
     * 1 and 2 can time out.
     */
    private byte state = 0;
    /**
     * Chooses the registry handler that builds the body, and is overwritten when the server
     * replies with a different version.
     */
    public short version = 0;
    private DataInputStream inputStream = null;
    private OutputStream outputStream = null;
    private String url;

    public HttpRequestTask(GameScreen listener, byte level, boolean retryable, short version, String url) {
        this.listener = null;
        this.listener = listener;
        this.level = level;
        this.retryable = retryable;
        this.version = version;
        this.url = url;
        // Resets the shared clock so a task created just after a slow one does not look timed out.
        GameState.lastTime = new Long(System.currentTimeMillis());
    }

    /**
     * Refuses a retry once the task is cancelled or not retryable. Otherwise it allows retries
     * until five failures have been counted; at the fifth it reports failure to the listener
     * instead.
     */
    public final boolean shouldRetry() {
        if (this.cancelled) {
            return false;
        } else if (this.retryable) {
            if (this.failureCount < 5) {
                return true;
            } else {
                this.listener.showFailure();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh, uncancelled task in state 0 with the same settings and failure count. A
     * thread cannot be restarted, so a retry needs a new Runnable.
     */
    public final HttpRequestTask copy() {
        HttpRequestTask task;
        (task = new HttpRequestTask(this.listener, this.level, this.retryable, this.version, this.url)).failureCount = this.failureCount;
        return task;
    }

    /**
     * The body is a two-byte version followed by whatever the handler writes. For example, a
     * handler that writes one int yields six bytes.
     */
    private byte[] buildRequestBody(StreamSerializable request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut;
        (dataOut = new DataOutputStream(bytes)).writeShort(this.version);
        request.write(dataOut);
        byte[] body = bytes.toByteArray();
        dataOut.close();
        bytes.close();
        return body;
    }

    private void performRequest() {
        GameState.lastTime = new Long(System.currentTimeMillis());
        PacketRegistry registry;
        StreamSerializable request;
        (request = (registry = PacketRegistry.getInstance()).getHandler(this.version)).parent = this.listener;
        try {
            this.state = 1;
            GameState.lastTime = new Long(System.currentTimeMillis());
            byte[] body = buildRequestBody(request);
            // Cancellation is checked after every step that may block, so a cancelled task stops
            // at the next step instead of finishing the exchange.
            if (this.cancelled) {
                closeStreams();
                return;
            } else {
                if (ToggleFlags.state == 0) {
                    // Go through the carrier's WAP gateway and pass the real host in X-Online-Host
                    String afterScheme;
                    String host = (afterScheme = this.url.substring("http://".length())).substring(0, afterScheme.indexOf("/"));
                    String path = afterScheme.substring(afterScheme.indexOf("/") + 1);
                    this.connection = (HttpConnection)Connector.open("http://" + "10.0.0.172" + ":" + 80 + "/" + path);
                    this.connection.setRequestProperty("X-Online-Host", host);
                    this.connection.setRequestProperty("Accept", "*/*");
                } else {
                    this.connection = (HttpConnection)Connector.open(this.url);
                }
                GameState.lastTime = new Long(System.currentTimeMillis());
                if (this.cancelled) {
                    closeStreams();
                    return;
                } else {
                    exchange: {
                        this.connection.setRequestMethod("POST");
                        this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                        this.connection.setRequestProperty("GAME_PROTOCOL", "WOD");
                        this.connection.setRequestProperty("VERSION", "V0.3.2");
                        if (this.cancelled) {
                            break exchange;
                        }
                        this.outputStream = this.connection.openOutputStream();
                        if (this.cancelled) {
                            break exchange;
                        }
                        this.outputStream.write(body);
                        GameState.lastTime = new Long(System.currentTimeMillis());
                        if (this.cancelled) {
                            break exchange;
                        }
                        int responseCode = this.connection.getResponseCode();
                        GameState.lastTime = new Long(System.currentTimeMillis());
                        if (this.cancelled) {
                            break exchange;
                        }
                        // Any status other than 200 counts as a failure and asks the listener to
                        // retry. The finally block still closes the connection.
                        if (responseCode != 200) {
                            this.failureCount = (byte)(this.failureCount + 1);
                            this.listener.retryRequest();
                            return;
                        }

                        String headerField = this.connection.getHeaderField("GAME_PROTOCOL");
                        if (this.cancelled) {
                            break exchange;
                        }
                        // A missing or different protocol header is counted as a failure, and it
                        // also clears retryable, so shouldRetry returns false afterwards.
                        if (StringUtil.isBlank(headerField) || !headerField.toUpperCase().equals("WOD")) {
                            this.failureCount = (byte)(this.failureCount + 1);
                            this.listener.retryRequest();
                            this.retryable = false;
                            return;
                        }
                        this.state = 2;
                        this.inputStream = this.connection.openDataInputStream();
                        GameState.lastTime = new Long(System.currentTimeMillis());
                        if (this.cancelled) {
                            break exchange;
                        }
                        short readShort = this.inputStream.readShort();
                        if (this.cancelled) {
                            break exchange;
                        }
                        // The server may answer with another version. The matching handler then
                        // decodes the reply, and later copies of this task send that version.
                        if (this.version != readShort) {
                            (request = registry.getHandler(readShort)).parent = this.listener;
                            this.version = readShort;
                        }
                        if (this.cancelled) {
                            break exchange;
                        }
                        // One byte comes between the version and the payload. It is read before
                        // the handler so that the listener sees it when handleResult runs.
                        this.listener.pendingAction = this.inputStream.readByte();
                        if (this.cancelled) {
                            break exchange;
                        }
                        request.read(this.inputStream, GameState.lastTime);
                        GameState.lastTime = new Long(System.currentTimeMillis());
                        this.listener.handleResult(this.level);
                        if (!this.cancelled) {
                            return;
                        }
                    }

                    closeStreams();
                    return;
                }
            }
        } catch (ConnectionNotFoundException e) {
            this.listener.showError();
            e.printStackTrace();
            return;
        } catch (IOException e) {
            this.failureCount = (byte)(this.failureCount + 1);
            this.listener.retryRequest();
            e.printStackTrace();
            return;
        } catch (NullPointerException e) {
            this.listener.retryRequest();
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            this.listener.exitGame();
            return;
        } finally {
            this.state = 3;
            GameState.lastTime = new Long(System.currentTimeMillis());
            closeStreams();
        }

    }

    /**
     * Does nothing unless a connection is open. Fields are nulled as they are closed, so a second
     * call, such as the one in finally after a cancel path, is a no-op.
     */
    public final void closeStreams() {
        if (this.connection != null) {
            try {
                this.connection.close();
                this.connection = null;
                if (this.outputStream != null) {
                    this.outputStream.close();
                }

                this.outputStream = null;
                if (this.inputStream != null) {
                    this.inputStream.close();
                }

                this.inputStream = null;
            } catch (IOException e) {
                this.connection = null;
                e.printStackTrace();
            } finally {
                this.connection = null;
            }

        }
    }

    /**
     * Uses the shared lastTime, so it measures the time since the last step of any request, not
     * only this one.
     */
    public final boolean isTimedOut(int timeoutMs) {
        return (this.state == 1 || this.state == 2) && System.currentTimeMillis() - GameState.lastTime > (long)timeoutMs;
    }

    /**
     * Only sets a flag. The running exchange notices it at its next check.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    public final void run() {
        this.performRequest();
    }
}
