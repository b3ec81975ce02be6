package nop.gpx.gui;

import io.nayuki.qrcodegen.QrCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import nop.gpx.Controller;
import nop.gui.LayoutSaver;
import nop.gui.TranslatingDialog;

/** Receive tracks over the network, announced by QR-Code **/
@SuppressWarnings("serial")
public final class ReceiveDialog extends TranslatingDialog {
	private String address;
	private int port;
	private TrackLister trackLister;
	private File saveDir;
	private ReceiveWorker worker;
	private JTextArea infoText;

	enum Status {
		ready, ongoing, success, error
	}

	/** Create dialog, show QR code **/
	public ReceiveDialog(Controller control, TrackLister trackLister) {
		super(control.getTrackGuru());
		this.trackLister = trackLister;
		this.port = control.getConfig().getInt("receivePort", 22042);
		setTitle(translate("title", "Tracks empfangen"));
		setModal(false);

		JPanel main = new JPanel(new BorderLayout(20, 10));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(main);

		// show save directory
		JPanel dir = new JPanel(new FlowLayout());
		main.add(dir, BorderLayout.NORTH);
		saveDir = control.getTrackDir();
		dir.add(new JLabel(translate("folder", "Verzeichnis")));
		dir.add(new JLabel(saveDir.getPath()));

		// show QR-code
		infoText = new JTextArea(5, 60);
		try {
			address = InetAddress.getLocalHost().getHostAddress();
			updateStatus(Status.ready, null);
		} catch (UnknownHostException e) {
			infoText.setText("No Network address found!\n" + e.toString());
		}
		if (address != null) {
			JLabel qr = new JLabel(new ImageIcon(getQrCode()));
			qr.setBackground(Color.WHITE);
			main.add(qr, BorderLayout.WEST);
		}

		// show info
		infoText.setEditable(false);
		infoText.setLineWrap(true);
		infoText.setBackground(main.getBackground());
		main.add(infoText);

		// button row
		JPanel buttonRow = new JPanel();
		main.add(buttonRow, BorderLayout.SOUTH);
		JButton cancelBtn = new JButton(translate("cancelButton", "Abbruch"));
		buttonRow.add(cancelBtn);

		// actions
		cancelBtn.addActionListener(e -> close());
		addWindowListener(new WindowAdapter() { // closing the window stops listening too
			@Override public void windowClosing(WindowEvent e) { close(); }
		});
		pack();
		new LayoutSaver("ReceiveDialog", this);
	}

	private void updateStatus(Status status, String data) {
		switch (status) {
		case ready:
			infoText.setText(translate("infoReady", //
					"Bereit zum Empfang.\n\nWarte auf Daten."));
			break;
		case ongoing:
			infoText.setText(translate("infoOngoing", //
					"Datenb\u00fcbertragung gestartet.\n${1}\n\nEmpfange Daten...", new String[] { data }));
			break;
		case success:
			infoText.setText(translate("infoSuccess", //
					"Track erfolgreich empfangen!\n${1}\n\nWarte auf weitere Daten.", new String[] { data }));
			break;
		case error:
			infoText.setText(translate("infoError", //
					"Ung\u00fcltige Daten empfangen!\n\nWarte auf Daten."));
			break;
		}
	}

	/** create qr-code and return as image **/
	private BufferedImage getQrCode() {
		QrCode qrCode = QrCode.encodeText("TrackGuru:" + address + ":" + port, QrCode.Ecc.MEDIUM);
		int factor = 4;
		BufferedImage img = new BufferedImage(qrCode.size * factor, qrCode.size * factor, BufferedImage.TYPE_INT_RGB);
		Graphics2D gc = (Graphics2D) img.getGraphics();
		gc.setColor(Color.WHITE);
		for (int y = 0; y < qrCode.size; y++) {
			for (int x = 0; x < qrCode.size; x++) {
				if (!qrCode.getModule(x, y)) {
					gc.fillRect(x * factor, y * factor, factor, factor);
				}
			}
		}
		return img;
	}

	/** start receive thread **/
	public void start() {
		worker = new ReceiveWorker(port);
		new Thread(worker).start();
		setVisible(true);
	}

	/** stop thread and close **/
	private void close() {
		worker.stop();
		setVisible(false);
	}

	/** listen for incoming track data **/
	class ReceiveWorker implements Runnable {
		private int port;
		private ServerSocket server;
		private boolean running = true;

		public ReceiveWorker(int port) {
			this.port = port;
		}

		@Override
		public void run() {
			try {
				server = new ServerSocket(port);
				while (running) {
					ArrayList<String> lines = new ArrayList<>(1000);
					Socket sock = server.accept();
					try { // a failed transfer or write ends this connection, not the listening
						PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
						BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
						String line;

						// header line carries the file name
						line = in.readLine();
						if (line != null && line.startsWith("TG:track:") && line.endsWith(".gpx")) {
							String name = line.substring(9);
							updateStatus(Status.ongoing, name);

							// read lines
							boolean complete = false;
							while ((line = in.readLine()) != null) {
								lines.add(line);
								if (line.contains("</gpx>")) { // that's the end tag
									complete = true;
									break;
								}
							}

							if (complete) {
								// keep only the plain file name so nothing is written outside the save directory
								File file = new File(saveDir, new File(name).getName());
								Path path = Paths.get(file.getPath());
								Files.write(path, lines, Charset.defaultCharset());
								// send OK once the file is written, and close
								out.println("OK");
								sock.close();
								updateStatus(Status.success, name);
								trackLister.loadTrackList();
							} else { // stream ended before the end tag
								out.println("NAK");
								sock.close();
								updateStatus(Status.error, null);
							}
						} else { // invalid header
							out.println("NAK");
							sock.close();
							updateStatus(Status.error, null);
						}
					} catch (IOException e) {
						infoText.setText("Network error!\n" + e.toString());
					} finally {
						sock.close();
					}
				}
				server.close(); // stop() may have come before the socket was opened
			} catch (IOException e) {
				infoText.setText("Network error!\n" + e.toString());
			}
		}

		/** stop listening and close the server socket **/
		public void stop() {
			running = false;
			try {
				if (server != null) // null when the port could not be opened, or not yet
					server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
