/*
 * Reads a doas config file line by line and turns each line of the form "... <identity> as
 * <target> <word> <command> ..." into a DoasItem. The constructor rejects a null, missing or
 * non-regular file with FileNotFoundException. Items accumulate in the instance list, so each
 * further call to parseDoasFile on the same parser adds the lines again.
 */
package arc.remgem.doas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DoasParser {

	final File doasFile;
	final List doasItemList;

	public DoasParser(File doasFile) throws FileNotFoundException {
		super();
		if (doasFile == null) {
			throw new FileNotFoundException("DoasFile is null!");
		}
		if (!doasFile.exists()) {
			throw new FileNotFoundException("DoasFile does not exists: "
					+ doasFile);
		}
		if (!doasFile.isFile()) {
			throw new FileNotFoundException("DoasFile is no a file: "
					+ doasFile);
		}

		this.doasFile = doasFile;
		doasItemList = new ArrayList();
	}

	public DoasItem[] parseDoasFile() throws IOException {
		BufferedReader br = null;
		FileReader fr = null;
		try {
			fr = new FileReader(doasFile);
			br = new BufferedReader(fr);
			String line = null;

			while ((line = br.readLine()) != null) {
				parseLine(line);
			}

		} finally {
			if (fr != null) {
				fr.close();
			}
			if (br != null) {
				br.close();
			}
		}
		// Returns every item gathered so far by this parser, in file order.
		return (DoasItem[]) doasItemList.toArray(new DoasItem[doasItemList
				.size()]);
	}

	private void parseLine(String line) throws IOException {
		StringTokenizer st = new StringTokenizer(line);
		String token[] = new String[st.countTokens()];
		for (int i = 0; i < token.length; i++) {
			token[i] = st.nextToken();
		}
		
		// Ends as the position of the target token after the last "as" that has at least two
		// tokens following the target; -1 if there is none.
		int offset = -1;
		for (int i = 0; i < token.length; i++) {
			if (token.length > i + 3) {
				if (token[i+1].equals("as")) {
					offset = i+2;
				}
			}
		}
		
		// E.g. "permit nopass _gem as root cmd /s/x.sh": "as" sits at index 3, offset is 4, so
		// identity "_gem", target "root", cmd "/s/x.sh"; the word at offset+1 and any arguments
		// after cmd are ignored.
		if (offset >= 0 && token.length > offset + 2) {
			DoasItem doasItem = new DoasItem();
			try {
				doasItem.setIdentity(token[offset - 2]);
				doasItem.setTarget(token[offset]);
				doasItem.setCmd(token[offset + 2]);
				
				doasItemList.add(doasItem);
			} catch (Exception e) {
				throw new IOException("Error: invalid doas.conf line: " + offset);
			}
		}

	}
}
