/*
 * Drives the V2P_Export facade from the console. main connects once with the command-line
 * arguments, then reads each line of standard input as a method name followed by its arguments.
 * find picks a public facade method by name and argument count, and convert turns each word into
 * that parameter's type. print writes the result, walking arrays, collections and getters
 * recursively. A line that fails is reported, and the loop goes on until end of input.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import com.ca.arcflash.ha.vmwaremanager.V2P_Export;

/**
 * The native agent's part: connects through V2P_Export, then calls the facade method named on each
 * line of standard input ("methodName arg1 arg2 ...") and prints what it returns.
 */
public class V2PExample {

	public static void main(String[] args) throws Exception {
		// Needs at least five arguments: the first four go in as strings, then the fixed true,
		// then args[4] parsed as a long. With fewer, ArrayIndexOutOfBoundsException is thrown
		// before any connection is made.
		V2P_Export export = new V2P_Export(args[0], args[1], args[2], args[3], true, Long.valueOf(args[4]));
		System.out.println("isConnected: " + export.isConnected());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// A blank line trims to "" and splits to one empty word, which the next check skips
			// just like a line starting with #.
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			Method method = find(words);
			if (method == null) {
				System.out.println(words[0] + ": no such method with " + (words.length - 1) + " arguments");
				continue;
			}
			try {
				Object[] values = new Object[words.length - 1];
				for (int i = 0; i < values.length; i++)
					values[i] = convert(words[i + 1], method.getParameterTypes()[i]);
				System.out.println("> " + line.trim());
				print("  ", method.invoke(export, values));
			} catch (Exception e) {
				// InvocationTargetException only wraps what the facade method itself threw, so its
				// cause is printed instead of the wrapper.
				System.out.println(words[0] + ": " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
		System.exit(0);
	}

	/**
	 * Overloads with the same argument count are not told apart: the first one getMethods yields
	 * wins, and that order is unspecified.
	 */
	private static Method find(String[] words) {
		for (Method method : V2P_Export.class.getMethods())
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1)
				return method;
		return null;
	}

	/**
	 * Boolean.valueOf never fails: any word other than true, in any case, gives false. A bad
	 * number throws NumberFormatException, which main catches.
	 */
	private static Object convert(String word, Class<?> type) {
		if (word.equals("null"))
			return null;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(word);
		if (type == long.class || type == Long.class)
			return Long.valueOf(word);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(word);
		return word;
	}

	private static void print(String indent, Object value) throws Exception {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Enum) {
			System.out.println(indent + value);
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++)
				print(indent, Array.get(value, i));
		} else if (value instanceof Collection) {
			for (Object item : (Collection<?>) value)
				print(indent, item);
		} else {
			StringBuilder text = new StringBuilder(indent + value.getClass().getSimpleName() + ":");
			Method[] getters = value.getClass().getMethods();
			Arrays.sort(getters, Comparator.comparing(Method::getName));
			for (Method getter : getters)
				if (getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class
						&& (getter.getName().startsWith("get") || getter.getName().startsWith("is")))
					text.append(" ").append(getter.getName()).append("=").append(getter.invoke(value));
			System.out.println(text);
		}
	}
}
