package com.dalberel.htmlparser.parse;

import android.os.Message;
import android.util.SparseArray;

import com.dalberel.htmlparser.R;

import java.util.Collections;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Controls regular expression matching and replacement.
 * @see ParseTask
 */
final class MatchWorker implements Runnable {
	final ParseTask task;
	/**
	 * What stopped the matching, if anything. ParseTask rethrows it after join, so its catch blocks
	 * report it.
	 */
	RuntimeException error;
	private final StringBuilder pageText;
	private final StringBuilder matchOutput;
	
	MatchWorker(final ParseTask task, final StringBuilder pageText,
			final StringBuilder matchOutput) {
		this.task = task;
		this.pageText = pageText;
		this.matchOutput = matchOutput;
	}
	
	@Override
	public final void run() {
		try {
			match();
		} catch (RuntimeException e) {
			error = e;
		}
	}
	
	private void match() {
		Message msg = null;
		
		//send progress update - preparing output
		if (task.controller.progressDialog != null) {
			msg = new Message();
			msg.obj = task.controller.context.getString(
					R.string.status_preparing_output);
			task.controller.handler.sendMessage(msg);
		}
		
		//set up...
		//matcher for the $N group references in the replacement
		final Matcher mGroupIndex = Pattern.compile(
				"\\$([0-9]+)").matcher(
				task.controller.replacement);
		//sparse array to hold group index and data
		final SparseArray<String> groupValues = new SparseArray<String>();
		//group numbers referenced in the replacement, highest first, so "$12" is replaced before "$1"
		final TreeSet<Integer> groupNumbers = new TreeSet<Integer>(Collections.<Integer>reverseOrder());
		//populate the set
		while (mGroupIndex.find()) {
			// "$12" adds 12, and a "$" with no digits after it is ignored. Repeated references
			// collapse into one set entry.
			groupNumbers.add(
					Integer.valueOf(mGroupIndex.group().substring(1)));
		}
		
		//send progress update - preparing regular expression
		if (task.controller.progressDialog != null) {
			msg = new Message();
			msg.obj = task.controller.context.getString(
					R.string.status_preparing_regex);
			task.controller.handler.sendMessage(msg);
		}
		
		//get the regex pattern
		final Matcher m = Pattern.compile(task.controller.pattern).matcher(
				pageText);
		//string builder for holding each individual match replacement
		final StringBuilder replacement = new StringBuilder();
		
		//send progress update - searching for matches
		if (task.controller.progressDialog != null) {
			msg = new Message();
			msg.obj = task.controller.context.getString(
					R.string.status_searching_matches);
			task.controller.handler.sendMessage(msg);
		}
		
		//loop through all matches
		int curMatch = 1;
		// Set before the first find, so a cancel during a long search takes the restart path in
		// onCancelled.
		task.controller.searching = true;
		// find() is called before the count check, so one extra search runs after the limit. With
		// maxMatches 3, the output is numbered 1) to 3).
		while (m.find() && curMatch <= task.controller.maxMatches) {
			task.controller.matchFound = true;
			//add search number
			matchOutput.append((curMatch) + ") ");
			
			//collect the groups in one array
			for (int i : groupNumbers) {
				// Group values are captured per match before any substitution happens. A group that
				// takes no part in the match gives empty text.
				groupValues.put(i, m.group(i) == null ? "" : m.group(i));
			}
			//make replacement by putting replacement item in
			replacement.append(task.controller.replacement);
			//loop through and replace each group pattern with group data
			for (int i : groupNumbers) {
				final String gNum = "$" + i;
				//send progress update - group replacement
				if (task.controller.progressDialog != null) {
					msg = new Message();
					msg.obj = task.controller.context.getString(
							R.string.status_replacing_backreferences, curMatch);
					task.controller.handler.sendMessage(msg);
				}
				//replace group pattern in replacement string with group data
				int gStart = 0;
				// gStart moves past the inserted text, so group data that itself contains "$N" is
				// not substituted again. For example, "[$1]" with group 1 "x" gives "[x]".
				while ((gStart = replacement.indexOf(gNum, gStart)) != -1) {
					replacement.replace(gStart, gStart+gNum.length(),
							groupValues.get(i));
					//continue searching after the inserted group data
					gStart += groupValues.get(i).length();
				}	
			}
			//append replacement to match output
			matchOutput.append(replacement);
			
			//append two new lines
			matchOutput.append("\n\n");
			
			//reset replacement for the next
			replacement.setLength(0);
			//increment match number
			curMatch++;
		}
	}
}
