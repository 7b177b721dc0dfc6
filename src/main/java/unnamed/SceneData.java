package unnamed;

import java.util.Vector;

/**
 * One page of the story, the contest intro or the gallery. Mode 0 is talk, 1 a question, 2 a
 * picture and 3 a new level.
 */
public final class SceneData {

	public int mode;
	public int sceneIndex;
	public String speaker;
	public int expression;
	public String text;
	public String question;
	public String[] choices = new String[3];
	public String correct;
	public int number;
	public int imageIndex;
	public String title;
	public String body;

	/**
	 * The lines of a UTF-8 text resource. '\r' is dropped and empty lines are skipped.
	 */
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			String text = new String(ResourceLoader.read(path), "UTF-8");
			StringBuffer line = new StringBuffer();
			// The appended '\n' flushes the last line.
			text = text + '\n';
			for (int i = 0; i < text.length(); ++i) {
				char ch = text.charAt(i);
				if (ch == '\n') {
					if (line.length() > 0) {
						lines.addElement(line.toString());
					}
					line.setLength(0);
				} else if (ch != '\r') {
					line.append(ch);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The fields of a line, between '|'.
	 */
	public static String[] split(String line) {
		Vector fields = new Vector();
		int start = 0;
		int end;
		while ((end = line.indexOf('|', start)) != -1) {
			fields.addElement(line.substring(start, end));
			start = end + 1;
		}
		fields.addElement(line.substring(start));
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	/**
	 * "A", "B" and "C" give 0, 1 and 2.
	 */
	public static int correctIndex(String correct) {
		return "ABC".indexOf(correct);
	}

	/**
	 * Talk: 0|speaker|expression|text. Question: 1|n, line n of the question file. Picture:
	 * 2|imageIndex|title|body. Level: 3|sceneIndex. A question keeps the speaker and text of the
	 * page before.
	 */
	public void load(Vector page) {
		this.mode = Integer.parseInt((String) page.elementAt(0));
		switch (this.mode) {
		case 0:
			this.speaker = (String) page.elementAt(1);
			this.expression = Integer.parseInt((String) page.elementAt(2));
			this.text = (String) page.elementAt(3);
			return;
		case 1:
			Vector question = MainCanvas.getInstance().questions[Integer.parseInt((String) page.elementAt(1))];
			this.loadQuestion(question, Integer.parseInt((String) question.elementAt(0)));
			return;
		case 2:
			this.imageIndex = Integer.parseInt((String) page.elementAt(1));
			this.title = (String) page.elementAt(2);
			this.body = (String) page.elementAt(3);
			return;
		case 3:
			this.sceneIndex = Integer.parseInt((String) page.elementAt(1));
			return;
		default:
			break;
		}
	}

	/**
	 * A question line: number|question|A|B|C|letter.
	 */
	public void loadQuestion(Vector question, int number) {
		this.mode = 1;
		this.number = number;
		this.question = (String) question.elementAt(1);
		for (int i = 0; i < 3; ++i) {
			this.choices[i] = (String) question.elementAt(i + 2);
		}
		this.correct = (String) question.elementAt(5);
	}
}
