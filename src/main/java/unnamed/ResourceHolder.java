package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// Resource for file or image data
public final class ResourceHolder {
	public byte[] data;
	public byte[] altData;
	public String path;
	private String altPath;
	public Image image;
	public Image altImage;

	// Open the primary data as an input stream
	public final DataInputStream openStream() {
		// Bytes in memory are used first; otherwise the resource at path is read. A missing
		// resource gives a null stream.
		if (this.data == null) {
			return new DataInputStream(this.getClass().getResourceAsStream(this.path));
		} else {
			return new DataInputStream(new ByteArrayInputStream(this.data));
		}
	}

	// Open the alternate data as an input stream
	public final DataInputStream openAltStream() {
		if (this.altData == null) {
			return new DataInputStream(this.getClass().getResourceAsStream(this.altPath));
		} else {
			return new DataInputStream(new ByteArrayInputStream(this.altData));
		}
	}

	// Release primary data
	public final void releaseData() {
		this.data = null;
		this.image = null;
		// Asks for collection right after dropping the references to free memory sooner.
		System.gc();
	}

	// Release alternate data
	public final void releaseAltData() {
		this.altData = null;
		this.altImage = null;
		System.gc();
	}
}
