/*
 * Builds a fixed, case-insensitive registry that turns the text of an expression token into its
 * token object. It covers arithmetic, logical, comparison and assignment operators with their rank
 * and associativity, the three punctuation tokens, and built-in functions with their parameter
 * type lists and result types. All maps are filled once in the static initializer, during class
 * initialization, before any static lookup method can run. Each lookup upper-cases its argument
 * and reads one map, except getExprToken, which tries operators, then punctuation, then functions.
 * Callers receive the shared token objects themselves, and getFunctionList hands out the function
 * map directly.
 */
package lib.turbok.expr;

import java.util.Map;
import java.util.TreeMap;

import lib.turbok.common.ValueType;
import lib.turbok.expr.function.Abs;
import lib.turbok.expr.function.Acos;
import lib.turbok.expr.function.AddDateTime;
import lib.turbok.expr.function.AddDay;
import lib.turbok.expr.function.AddHour;
import lib.turbok.expr.function.AddMinute;
import lib.turbok.expr.function.AddSecond;
import lib.turbok.expr.function.AddStr;
import lib.turbok.expr.function.AllTrim;
import lib.turbok.expr.function.Asin;
import lib.turbok.expr.function.Atan;
import lib.turbok.expr.function.Atan2;
import lib.turbok.expr.function.Case;
import lib.turbok.expr.function.Ceiling;
import lib.turbok.expr.function.CharToASCII;
import lib.turbok.expr.function.CheckDate;
import lib.turbok.expr.function.Cos;
import lib.turbok.expr.function.Cosh;
import lib.turbok.expr.function.DateToLong;
import lib.turbok.expr.function.DateToNumber;
import lib.turbok.expr.function.DateToStr;
import lib.turbok.expr.function.Decode;
import lib.turbok.expr.function.Degree;
import lib.turbok.expr.function.DiffDay;
import lib.turbok.expr.function.DiffHour;
import lib.turbok.expr.function.DiffMinute;
import lib.turbok.expr.function.DiffSecond;
import lib.turbok.expr.function.DiffYear;
import lib.turbok.expr.function.Even;
import lib.turbok.expr.function.ExistDB;
import lib.turbok.expr.function.Exp;
import lib.turbok.expr.function.ExtractString;
import lib.turbok.expr.function.Fact;
import lib.turbok.expr.function.Find;
import lib.turbok.expr.function.Floor;
import lib.turbok.expr.function.FullToHalf;
import lib.turbok.expr.function.GetDay;
import lib.turbok.expr.function.GetDayOfWeek;
import lib.turbok.expr.function.GetHour;
import lib.turbok.expr.function.GetMinute;
import lib.turbok.expr.function.GetMonth;
import lib.turbok.expr.function.GetSeconds;
import lib.turbok.expr.function.GetYear;
import lib.turbok.expr.function.HexToDecimal;
import lib.turbok.expr.function.IIF;
import lib.turbok.expr.function.IntFunc;
import lib.turbok.expr.function.IsBetween;
import lib.turbok.expr.function.IsContain;
import lib.turbok.expr.function.IsIn;
import lib.turbok.expr.function.IsLike;
import lib.turbok.expr.function.IsNull;
import lib.turbok.expr.function.IsNumber;
import lib.turbok.expr.function.IsOverlapped;
import lib.turbok.expr.function.IsStrContain;
import lib.turbok.expr.function.Left;
import lib.turbok.expr.function.LeftByte;
import lib.turbok.expr.function.Len;
import lib.turbok.expr.function.LevenshteinDist;
import lib.turbok.expr.function.Ln;
import lib.turbok.expr.function.Log10;
import lib.turbok.expr.function.LongToDate;
import lib.turbok.expr.function.Lower;
import lib.turbok.expr.function.MapContains;
import lib.turbok.expr.function.MapGetDelValue;
import lib.turbok.expr.function.MapGetValue;
import lib.turbok.expr.function.MapSetValue;
import lib.turbok.expr.function.MaxFunc;
import lib.turbok.expr.function.MaxIndexFunc;
import lib.turbok.expr.function.MinFunc;
import lib.turbok.expr.function.MinIndexFunc;
import lib.turbok.expr.function.Mod;
import lib.turbok.expr.function.MsgDigest;
import lib.turbok.expr.function.NVL;
import lib.turbok.expr.function.NVL2;
import lib.turbok.expr.function.Now;
import lib.turbok.expr.function.NumberToDate;
import lib.turbok.expr.function.Occurs;
import lib.turbok.expr.function.Odd;
import lib.turbok.expr.function.Pi;
import lib.turbok.expr.function.Power;
import lib.turbok.expr.function.Radians;
import lib.turbok.expr.function.Rand;
import lib.turbok.expr.function.RealFunc;
import lib.turbok.expr.function.RegexpSubStr;
import lib.turbok.expr.function.Repeat;
import lib.turbok.expr.function.Replace;
import lib.turbok.expr.function.ReplaceAll;
import lib.turbok.expr.function.ReverseFind;
import lib.turbok.expr.function.Right;
import lib.turbok.expr.function.Round;
import lib.turbok.expr.function.Sine;
import lib.turbok.expr.function.Sinh;
import lib.turbok.expr.function.Space;
import lib.turbok.expr.function.Sqrt;
import lib.turbok.expr.function.StrFunc;
import lib.turbok.expr.function.StrToDate;
import lib.turbok.expr.function.Substr;
import lib.turbok.expr.function.Tan;
import lib.turbok.expr.function.Tanh;
import lib.turbok.expr.function.ToDate;
import lib.turbok.expr.function.Translate;
import lib.turbok.expr.function.Trim;
import lib.turbok.expr.function.TrimLeft;
import lib.turbok.expr.function.TrimRight;
import lib.turbok.expr.function.Upper;
import lib.turbok.expr.operator.AndOpr;
import lib.turbok.expr.operator.AssignmentOpr;
import lib.turbok.expr.operator.Divide;
import lib.turbok.expr.operator.EqualOpr;
import lib.turbok.expr.operator.Exponetial;
import lib.turbok.expr.operator.LessEqualOpr;
import lib.turbok.expr.operator.LessOpr;
import lib.turbok.expr.operator.Minus;
import lib.turbok.expr.operator.Modulus;
import lib.turbok.expr.operator.MoreEqualOpr;
import lib.turbok.expr.operator.MoreOpr;
import lib.turbok.expr.operator.Multiple;
import lib.turbok.expr.operator.NotEqualOpr;
import lib.turbok.expr.operator.NotOpr;
import lib.turbok.expr.operator.OrOpr;
import lib.turbok.expr.operator.Plus;
import lib.turbok.expr.operator.Subtraction;

/**
 * Holds only static state and static methods, so nothing here depends on creating an instance.
 */
public class ExprTokenGallery {

	/**
	 * Read only by getVariable; the requested name is upper-cased before the lookup, so an entry
	 * can only be found if it is stored under an upper-case key.
	 */
	private final static Map<String, ValueToken> _variable_ = new TreeMap<String, ValueToken>();
	/**
	 * Symbol operators and word operators share this map. Keys are the exact upper-case spellings,
	 * so "and" finds the "AND" entry after upper-casing, while symbols such as "<=" are unchanged
	 * by upper-casing.
	 */
	private final static Map<String, OperatorToken> _operators_ = new TreeMap<String, OperatorToken>();
	/**
	 * Punctuation tokens are kept apart from operators so getEtcToken can look them up on their
	 * own, while getExprToken still reaches them after the operator map.
	 */
	private final static Map<String, EtcToken> _etcTokens_ = new TreeMap<String, EtcToken>();
	/**
	 * Built-in functions keyed by upper-case name. Because put replaces an existing value,
	 * registering a second function under a name already present silently drops the first.
	 */
	private final static Map<String, FunctionToken> _functions_ = new TreeMap<String, FunctionToken>();

	static {

		//operator
		_operators_.put("+", new OperatorToken("+", ExprTokenType.Arithmatic, 5, OperatorAssoc.LeftAssoc, new Plus()));
		// Each OperatorToken receives its spelling, category, rank, associativity and the object
		// that performs the operation; "+" and "-" share rank 5 and LeftAssoc.
		_operators_.put("-", new OperatorToken("-", ExprTokenType.Arithmatic, 5, OperatorAssoc.LeftAssoc, new Subtraction()));
		// Ranks across the table run from ":=" at 1, AND and OR at 2, NOT at 3, comparisons at 4,
		// "+" and "-" at 5, "*", "/" and "%" at 7 and "^" at 9, up to "-M" at 10. A new operator
		// must be given a rank relative to these; for example, another multiplicative operator
		// would take 7.
		_operators_.put("*", new OperatorToken("*", ExprTokenType.Arithmatic, 7, OperatorAssoc.LeftAssoc, new Multiple()));
		_operators_.put("/", new OperatorToken("/", ExprTokenType.Arithmatic, 7, OperatorAssoc.LeftAssoc, new Divide()));
		_operators_.put("%", new OperatorToken("%", ExprTokenType.Arithmatic, 7, OperatorAssoc.LeftAssoc, new Modulus()));
		_operators_.put("^", new OperatorToken("^", ExprTokenType.Arithmatic, 9, OperatorAssoc.LeftAssoc, new Exponetial()));
		// "-M" is a separate key from "-". It carries the Minus implementation, RightAssoc and
		// rank 10, the highest in the table, whereas "-" maps to Subtraction at rank 5. The Minus
		// entry is reached only by asking for "-M", or "-m", which upper-cases to it.
		_operators_.put("-M", new OperatorToken("-M", ExprTokenType.Arithmatic, 10, OperatorAssoc.RightAssoc, new Minus()));
		
		// AND and OR both sit at rank 2. NOT at 3 is RightAssoc, and together with "-M" these are
		// the only two right-associative entries.
		_operators_.put("AND", new OperatorToken("AND", ExprTokenType.Logical, 2, OperatorAssoc.LeftAssoc, new AndOpr()));
		_operators_.put("OR", new OperatorToken("OR", ExprTokenType.Logical, 2, OperatorAssoc.LeftAssoc, new OrOpr()));
		_operators_.put("NOT", new OperatorToken("NOT", ExprTokenType.Logical, 3, OperatorAssoc.RightAssoc, new NotOpr()));

		// All six comparison operators share rank 4 and LeftAssoc. The two-character keys "<=",
		// ">=" and "<>" are separate entries from "<" and ">".
		_operators_.put("=", new OperatorToken("=", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new EqualOpr()));
		_operators_.put("<>", new OperatorToken("<>", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new NotEqualOpr()));
		_operators_.put("<", new OperatorToken("<", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new LessOpr()));
		_operators_.put("<=", new OperatorToken("<=", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new LessEqualOpr()));
		_operators_.put(">", new OperatorToken(">", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new MoreOpr()));
		_operators_.put(">=", new OperatorToken(">=", ExprTokenType.Comparative, 4, OperatorAssoc.LeftAssoc, new MoreEqualOpr()));

		// ":=" has rank 1, the lowest in the table, and is the only entry in the Allocative
		// category.
		_operators_.put(":=", new OperatorToken(":=", ExprTokenType.Allocative, 1, OperatorAssoc.LeftAssoc, new AssignmentOpr()));

		// EtcToken takes the category first and the spelling second, the reverse of
		// OperatorToken's argument order.
		_etcTokens_.put(";", new EtcToken(ExprTokenType.Continue, ";"));
		_etcTokens_.put("(", new EtcToken(ExprTokenType.LeftParenthesis, "("));
		_etcTokens_.put(")", new EtcToken(ExprTokenType.RightParenthesis, ")"));

		//functions
		FunctionParam[] argUnk = {
				new FunctionParam(ValueType.Unknown, null) };
		
		// Parameter templates: each FunctionParam pairs a ValueType with either null or a preset
		// ValueToken. Each array object is passed to every registration below that names it, so
		// one array is shared by several functions; for example, argNum is used by SIN, ABS, COS
		// and many others.
		FunctionParam[] argNum = {
				new FunctionParam(ValueType.Real, null) };
		FunctionParam[] argNumNum = {
				new FunctionParam(ValueType.Real, null),
				new FunctionParam(ValueType.Real, null) 
			};
		// Templates whose names end in 2 carry a preset ValueToken in the last slot. In every
		// template here, presets appear only in trailing positions and never before a null entry.
		FunctionParam[] argNumNum2 = {
				new FunctionParam(ValueType.Real, null),
				new FunctionParam(ValueType.Real, new ValueToken(0.0)) 
			};
		
		FunctionParam[] argStr = {
				new FunctionParam(ValueType.Text, null)
			};
		FunctionParam[] argStrStr = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null)
			};
		// The preset here is an empty-string ValueToken; this template is paired with ALLTRIM,
		// TRIM, LTRIM, RTRIM and LEVENSHTEIN below.
		FunctionParam[] argStrStr2 = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, new ValueToken(""))
			};
		FunctionParam[] argStr3 = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null)
			};
		
		FunctionParam[] argStrNum = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Real, null) };
		FunctionParam[] argStrNum2 = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Real, new ValueToken(0.0)) 
			};
		// The only template whose trailing preset is 1.0; it is used by FIND, REVERSEFIND and
		// LASTINDEXOF.
		FunctionParam[] argStrStrNum = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Real, new ValueToken(1.0)) 
			};
		FunctionParam[] argStrNumNum = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Real, null),
				new FunctionParam(ValueType.Real, new ValueToken(0.0)) 
			};
		// The trailing Text preset is "..."; this template is used by LEFTBYTE and TRUNC.
		FunctionParam[] argStrNumStr = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Real, null),
				new FunctionParam(ValueType.Text, new ValueToken("...")) 
			};
		
		FunctionParam[] argUnkUnk = {
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null) 
			};
		// Holds the same two Unknown parameters as argUnkUnk. The trailing comma is legal in a
		// Java array initializer and adds no element. Used only by ISIN.
		FunctionParam[] argUnk2 = {
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null),
			};
		FunctionParam[] argUnk3 = {
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null)
			};
		FunctionParam[] argUnk4 = {
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null),
				new FunctionParam(ValueType.Unknown, null)
			};
		
		FunctionParam[] argDate = {
				new FunctionParam(ValueType.DateTime, null)
			};
		FunctionParam[] argDateNum = {
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.Real, null)
			};
		FunctionParam[] argDateStr = {
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.Text, null)
			};
		FunctionParam[] argDateDate = {
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.DateTime, null)
			};
		FunctionParam[] argDate4 = {
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.DateTime, null),
				new FunctionParam(ValueType.DateTime, null)
			};
		
		// Five Text parameters, the longest template here; used only by EXISTDB.
		FunctionParam[] argStr5 = {
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null),
				new FunctionParam(ValueType.Text, null)
			};
	
		// String
		_functions_.put("ALLTRIM", new FunctionToken("ALLTRIM", 1, new AllTrim(), ValueType.Text, argStrStr2));
		// The five-argument FunctionToken form takes the name, a number, the implementation, the
		// result type and the parameter template. Here the number 1 equals the count of entries in
		// argStrStr2 that carry no preset.
		_functions_.put("TRIM", new FunctionToken("TRIM", 1, new Trim(), ValueType.Text, argStrStr2));
		_functions_.put("LTRIM", new FunctionToken("LTRIM", 1, new TrimLeft(), ValueType.Text, argStrStr2));
		_functions_.put("RTRIM", new FunctionToken("RTRIM", 1, new TrimRight(), ValueType.Text, argStrStr2));
		
		_functions_.put("REPLACE", new FunctionToken("REPLACE", 3, new Replace(), ValueType.Text, argStr3));
		_functions_.put("REPLACEALL", new FunctionToken("REPLACEALL", 3, new ReplaceAll(), ValueType.Text, argStr3));
		
		// FIND declares 2 against the three-slot argStrStrNum, whose third slot is preset to 1.0.
		// SUBSTR, LEFTBYTE and TRUNC below pair 2 with three-slot templates in the same way.
		_functions_.put("FIND", new FunctionToken("FIND", 2, new Find(), ValueType.Text, argStrStrNum));
		_functions_.put("LEFT", new FunctionToken("LEFT", 2, new Left(), ValueType.Text, argStrNum));

		// LEN, ISLENGTH and LENGTH are three keys, each with its own Len instance, all sharing the
		// argStr template and returning Real.
		_functions_.put("LEN", new FunctionToken("LEN", 1, new Len(), ValueType.Real, argStr));
		_functions_.put("ISLENGTH", new FunctionToken("ISLENGTH", 1, new Len(), ValueType.Real, argStr));
		_functions_.put("LENGTH", new FunctionToken("LENGTH", 1, new Len(), ValueType.Real, argStr));
		
		_functions_.put("LOWER", new FunctionToken("LOWER", 1, new Lower(), ValueType.Text, argStr));
		_functions_.put("UPPER", new FunctionToken("UPPER", 1, new Upper(), ValueType.Text, argStr));
		
		_functions_.put("OCCURS", new FunctionToken("OCCURS", 2, new Occurs(), ValueType.Real, argStrStr));
		
		_functions_.put("REPEAT", new FunctionToken("REPEAT", 2, new Repeat(), ValueType.Real, argStrNum));

		// REVERSEFIND and LASTINDEXOF likewise register two separate ReverseFind instances under
		// two names; LEFTBYTE and TRUNC do the same with LeftByte.
		_functions_.put("REVERSEFIND", new FunctionToken("REVERSEFIND", 2, new ReverseFind(), ValueType.Real, argStrStrNum));
		_functions_.put("LASTINDEXOF", new FunctionToken("LASTINDEXOF", 2, new ReverseFind(), ValueType.Real, argStrStrNum));
			
		_functions_.put("RIGHT", new FunctionToken("RIGHT", 2, new Right(), ValueType.Text, argStrNum));
		_functions_.put("SUBSTR", new FunctionToken("SUBSTR", 2, new Substr(), ValueType.Text, argStrNumNum));
		_functions_.put("LEFTBYTE", new FunctionToken("LEFTBYTE", 2, new LeftByte(), ValueType.Text, argStrNumStr));
		_functions_.put("SPACE", new FunctionToken("SPACE", 1, new Space(), ValueType.Text, argNum));
		_functions_.put("TRUNC", new FunctionToken("TRUNC", 2, new LeftByte(), ValueType.Text, argStrNumStr));
		_functions_.put("ADDSTR", new FunctionToken("ADDSTR", 3, new AddStr(), ValueType.Text, argStr3));

		_functions_.put("EXTRACTSTRING", new FunctionToken("EXTRACTSTRING", 3, new ExtractString(), ValueType.Text, argStr3));

		_functions_.put("ISSTRCONTAIN", new FunctionToken("ISSTRCONTAIN", 2, new IsStrContain(), ValueType.Real, argStrStr));
		_functions_.put("ISCONTAIN", new FunctionToken("ISCONTAIN", 2, new IsContain(), ValueType.Bool, argStrStr));
		_functions_.put("ISOVERLAPPED", new FunctionToken("ISOVERLAPPED", 4, new IsOverlapped(), ValueType.Bool, argDate4));
		_functions_.put("TRANSLATE", new FunctionToken("TRANSLATE", 2, new Translate(), ValueType.Text, argStrStr));
		_functions_.put("REGEXP_SUBSTR", new FunctionToken("REGEXP_SUBSTR", 2, new RegexpSubStr(), ValueType.Text, argStrStr));

		//Math
		_functions_.put("SIN", new FunctionToken("SIN", 1, new Sine(), ValueType.Real, argNum));
		// The math functions take Real parameters and return Real. The two-argument ones, POW,
		// ATAN2, MOD and ROUND, share the argNumNum template.
		_functions_.put("POW", new FunctionToken("POW", 2, new Power(), ValueType.Real, argNumNum));
		_functions_.put("ABS", new FunctionToken("ABS", 1, new Abs(), ValueType.Real, argNum));
		_functions_.put("ACOS", new FunctionToken("ACOS", 1, new Acos(), ValueType.Real, argNum));
		_functions_.put("ASIN", new FunctionToken("ASIN", 1, new Asin(), ValueType.Real, argNum));
		_functions_.put("ATAN", new FunctionToken("ATAN", 1, new Atan(), ValueType.Real, argNum));
		_functions_.put("ATAN2", new FunctionToken("ATAN2", 2, new Atan2(), ValueType.Real, argNumNum));

		_functions_.put("COS", new FunctionToken("COS", 1, new Cos(), ValueType.Real, argNum));
		_functions_.put("COSH", new FunctionToken("COSH", 1, new Cosh(), ValueType.Real, argNum));

		_functions_.put("DEGREE", new FunctionToken("DEGREE", 1, new Degree(), ValueType.Real, argNum));

		_functions_.put("EXP", new FunctionToken("EXP", 1, new Exp(), ValueType.Real, argNum));
		
		_functions_.put("FACT", new FunctionToken("FACT", 1, new Fact(), ValueType.Real, argNum));
		
		_functions_.put("FLOOR", new FunctionToken("FLOOR", 1, new Floor(), ValueType.Real, argNum));
		_functions_.put("CEILING", new FunctionToken("CEILING", 1, new Ceiling(), ValueType.Real, argNum));

		_functions_.put("LN", new FunctionToken("LN", 1, new Ln(), ValueType.Real, argNum));
		_functions_.put("LOG10", new FunctionToken("LOG10", 1, new Log10(), ValueType.Real, argNum));

		_functions_.put("MOD", new FunctionToken("MOD", 2, new Mod(), ValueType.Real, argNumNum));

		// PI, RAND and NOW are the zero-count entries, and each passes null instead of a template.
		// Code that walks a FunctionToken's parameters must therefore allow a null array.
		_functions_.put("PI", new FunctionToken("PI", 0, new Pi(), ValueType.Real, null));

		_functions_.put("RADIANS", new FunctionToken("RADIANS", 1, new Radians(), ValueType.Real, argNum));
		_functions_.put("RAND", new FunctionToken("RAND", 0, new Rand(), ValueType.Real, null));
		_functions_.put("ROUND", new FunctionToken("ROUND", 2, new Round(), ValueType.Real, argNumNum));
		
		_functions_.put("SINH", new FunctionToken("SINH", 1, new Sinh(), ValueType.Real, argNum));
		_functions_.put("SQRT", new FunctionToken("SQRT", 1, new Sqrt(), ValueType.Real, argNum));

		_functions_.put("TAN", new FunctionToken("TAN", 1, new Tan(), ValueType.Real, argNum));
		_functions_.put("TANH", new FunctionToken("TANH", 1, new Tanh(), ValueType.Real, argNum));

		_functions_.put("EVEN", new FunctionToken("EVEN", 1, new Even(), ValueType.Real, argNum));
		_functions_.put("ODD", new FunctionToken("ODD", 1, new Odd(), ValueType.Real, argNum));
		
		// INT and REAL take Text first, with a Real preset of 0.0 in slot two, and declare count
		// 1. STR below reverses this shape with argNumNum2 and returns Text.
		_functions_.put("INT", new FunctionToken("INT", 1, new IntFunc(), ValueType.Real, argStrNum2));
		_functions_.put("REAL", new FunctionToken("REAL", 1, new RealFunc(), ValueType.Real, argStrNum2));

		_functions_.put("STR", new FunctionToken("STR", 1, new StrFunc(), ValueType.Text, argNumNum2));

		//DateTime
		_functions_.put("DATETOSTR", new FunctionToken("DATETOSTR", 2, new DateToStr(), ValueType.Text, argDateStr));
		// Although grouped with the date entries, HEXTODECIMAL takes a Text parameter and returns
		// Real.
		_functions_.put("HEXTODECIMAL", new FunctionToken("HEXTODECIMAL", 1, new HexToDecimal(), ValueType.Real, argStr));
		_functions_.put("DATETOLONG", new FunctionToken("DATETOLONG", 1, new DateToLong(), ValueType.Real, argDate));
		_functions_.put("STRTODATE", new FunctionToken("STRTODATE", 2, new StrToDate(), ValueType.DateTime, argStrStr));
		_functions_.put("LONGTODATE", new FunctionToken("LONGTODATE", 1, new LongToDate(), ValueType.DateTime, argNum));
		_functions_.put("DATETONUMBER", new FunctionToken("DATETONUMBER", 1, new DateToNumber(), ValueType.Real, argDate));
		_functions_.put("NUMBERTODATE", new FunctionToken("NUMBERTODATE", 1, new NumberToDate(), ValueType.DateTime, argNum));
		_functions_.put("TODATE", new FunctionToken("TODATE", 2, new ToDate(), ValueType.DateTime, argStrStr));

		// ADDDAYS and ADDDATETIME take three Text parameters, whereas ADDHOUR, ADDMINUTE and
		// ADDSECOND take a DateTime followed by a Real.
		_functions_.put("ADDDAYS", new FunctionToken("ADDDAYS", 3, new AddDay(), ValueType.DateTime, argStr3));
		_functions_.put("ADDHOUR", new FunctionToken("ADDHOUR", 2, new AddHour(), ValueType.DateTime, argDateNum));
		_functions_.put("ADDMINUTE", new FunctionToken("ADDMINUTE", 2, new AddMinute(), ValueType.DateTime, argDateNum));
		_functions_.put("ADDDATETIME", new FunctionToken("ADDDATETIME", 3, new AddDateTime(), ValueType.DateTime, argStr3));
		_functions_.put("ADDSECOND", new FunctionToken("ADDSECOND", 2, new AddSecond(), ValueType.DateTime, argDateNum));
		
		_functions_.put("CHECKDATE", new FunctionToken("CHECKDATE", 2, new CheckDate(), ValueType.Text, argDateStr));
		
		// The five DIFF entries each take two DateTime parameters and return Real.
		_functions_.put("DIFFDAY", new FunctionToken("DIFFDAY", 2, new DiffDay(), ValueType.Real, argDateDate));
		_functions_.put("DIFFHOUR", new FunctionToken("DIFFHOUR", 2, new DiffHour(), ValueType.Real, argDateDate));
		_functions_.put("DIFFMINUTE", new FunctionToken("DIFFMINUTE", 2, new DiffMinute(), ValueType.Real, argDateDate));
		_functions_.put("DIFFSECOND", new FunctionToken("DIFFSECOND", 2, new DiffSecond(), ValueType.Real, argDateDate));
		_functions_.put("DIFFYEAR", new FunctionToken("DIFFYEAR", 2, new DiffYear(), ValueType.Real, argDateDate));

		_functions_.put("NOW", new FunctionToken("NOW", 0, new Now(), ValueType.DateTime, null));

		_functions_.put("GETYEAR", new FunctionToken("GETYEAR", 1, new GetYear(), ValueType.Real, argDate));
		_functions_.put("GETMONTH", new FunctionToken("GETMONTH", 1, new GetMonth(), ValueType.Real, argDate));
		_functions_.put("GETDAY", new FunctionToken("GETDAY", 1, new GetDay(), ValueType.Real, argDate));
		_functions_.put("GETHOUR", new FunctionToken("GETHOUR", 1, new GetHour(), ValueType.Real, argDate));
		_functions_.put("GETMINUTE", new FunctionToken("GETMINUTE", 1, new GetMinute(), ValueType.Real, argDate));
		_functions_.put("GETSECONDS", new FunctionToken("GETSECONDS", 1, new GetSeconds(), ValueType.Real, argDate));
		_functions_.put("GETDAYOFWEEK", new FunctionToken("GETDAYOFWEEK", 1, new GetDayOfWeek(), ValueType.Real, argDate));

		_functions_.put("ISNUMBER", new FunctionToken("ISNUMBER", 1, new IsNumber(), ValueType.Text, argStr));

		// This and the later seven-argument calls insert one boolean after the implementation and
		// another after the template. Every one passes true for the first flag. The last flag is
		// true for MAX, MIN, MAXINDEX, MININDEX, DECODE, CASE and ISIN, and false for ISNULL,
		// ISBETWEEN, NVL, NVL2, MD and ISLIKE.
		_functions_.put("ISNULL", new FunctionToken("ISNULL", 1, new IsNull(), true, ValueType.Bool, argUnk, false));

		// MAX and MIN declare ValueType.Unknown as their result type, while MAXINDEX and MININDEX
		// declare Real; all four use argUnkUnk.
		_functions_.put("MAX", new FunctionToken("MAX", 2, new MaxFunc(), true, ValueType.Unknown, argUnkUnk, true));
		_functions_.put("MIN", new FunctionToken("MIN", 2, new MinFunc(), true, ValueType.Unknown, argUnkUnk, true));

		_functions_.put("MAXINDEX", new FunctionToken("MAXINDEX", 2, new MaxIndexFunc(), true, ValueType.Real, argUnkUnk, true));
		_functions_.put("MININDEX", new FunctionToken("MININDEX", 2, new MinIndexFunc(), true, ValueType.Real, argUnkUnk, true));

		_functions_.put("ISBETWEEN", new FunctionToken("ISBETWEEN", 3, new IsBetween(), true, ValueType.Bool, argUnk3, false));

		// IIF uses the five-argument form rather than the seven-argument one used by NVL, NVL2,
		// DECODE and CASE around it, although all of them return Unknown.
		_functions_.put("IIF", new FunctionToken("IIF", 3, new IIF(), ValueType.Unknown, argUnk3));
		_functions_.put("NVL", new FunctionToken("NVL", 2, new NVL(), true, ValueType.Unknown, argUnkUnk, false));
		_functions_.put("NVL2", new FunctionToken("NVL2", 3, new NVL2(), true, ValueType.Unknown, argUnk3, false));
		// DECODE declares 4 with argUnk4 and CASE declares 3 with argUnk3. Both set the final flag
		// to true, like MAX and ISIN.
		_functions_.put("DECODE", new FunctionToken("DECODE", 4, new Decode(), true, ValueType.Unknown, argUnk4, true));
		_functions_.put("CASE", new FunctionToken("CASE", 3, new Case(), true, ValueType.Unknown, argUnk3, true));

		_functions_.put("ISIN", new FunctionToken("ISIN", 2, new IsIn(), true, ValueType.Bool, argUnk2, true));
		_functions_.put("MD", new FunctionToken("MD", 2, new MsgDigest(), true, ValueType.Text, argStrStr, false));

		_functions_.put("CHARTOASCII", new FunctionToken("CHARTOASCII", 1, new CharToASCII(), ValueType.Real, argStr));

		_functions_.put("ISLIKE", new FunctionToken("ISLIKE", 2, new IsLike(), true, ValueType.Bool, argStrStr, false));
		
		// MAPSETVALUE takes two Text parameters, and the three readers below take one. MAPCONTAINS
		// returns Bool and the others return Text.
		_functions_.put("MAPSETVALUE", new FunctionToken("MAPSETVALUE", 2, new MapSetValue(), ValueType.Text, argStrStr));
		_functions_.put("MAPGETVALUE", new FunctionToken("MAPGETVALUE", 1, new MapGetValue(), ValueType.Text, argStr));
		_functions_.put("MAPCONTAINS", new FunctionToken("MAPCONTAINS", 1, new MapContains(), ValueType.Bool, argStr));
		_functions_.put("MAPGETANDDEL", new FunctionToken("MAPGETANDDEL", 1, new MapGetDelValue(), ValueType.Text, argStr));

		_functions_.put("EXISTDB", new FunctionToken("EXISTDB", 1, new ExistDB(), ValueType.Bool, argStr5));
		
		_functions_.put("FULLTOHALF", new FunctionToken("FULLTOHALF", 1, new FullToHalf(), ValueType.Text, argStr));

		_functions_.put("LEVENSHTEIN", new FunctionToken("LEVENSHTEIN", 2, new LevenshteinDist(), ValueType.Real, argStrStr2));
	}

	/**
	 * Upper-cases the requested name and reads _variable_, returning null when no entry has that
	 * key. A null argument throws NullPointerException from toUpperCase before any lookup.
	 */
	public static ExprToken getVariable(String token) {
		return _variable_.get(token.toUpperCase());
	}

	/**
	 * True only for keys in _operators_. Punctuation such as "(" and function names return false
	 * here, even though getExprToken would resolve them.
	 */
	public static boolean isOperator(String token) {
		return _operators_.containsKey(token.toUpperCase());
	}

	/**
	 * Returns the OperatorToken typed as ExprToken, so callers that need rank or associativity
	 * must cast. For example, "or" upper-cases to "OR" and returns the OrOpr entry, while an
	 * unknown string yields null.
	 */
	public static ExprToken getOperatorToken(String tokenString) {
		return _operators_.get(tokenString.toUpperCase());
	}

	/**
	 * Checks _functions_ only; "sqrt" and "Sqrt" both match the "SQRT" key after upper-casing.
	 */
	public static boolean isFuntion(String token) {
		return _functions_.containsKey(token.toUpperCase());
	}

	/**
	 * Returns the stored FunctionToken for the name, or null. While the map is unchanged, the same
	 * instance comes back on every call, so any state it holds is seen by all callers.
	 */
	public static ExprToken getFunctionToken(String tokenString) {
		return _functions_.get(tokenString.toUpperCase());
	}

	/**
	 * Covers only the ";", "(" and ")" entries; upper-casing leaves these symbols unchanged.
	 */
	public static ExprToken getEtcToken(String tokenString) {
		return _etcTokens_.get(tokenString.toUpperCase());
	}

	/**
	 * Resolves a token string against the three registries in a fixed order and returns the first
	 * hit; _variable_ is not consulted.
	 */
	public static ExprToken getExprToken(String tokenString) {
		
		String upper = tokenString.toUpperCase();
		// Operators are tried first. If a name were ever registered both as an operator and as a
		// function, this method would return the operator, while getFunctionToken would still
		// return the function.
		ExprToken exprToken = _operators_.get(upper);
		
		// The punctuation map is read only when the operator lookup missed.
		if ( exprToken == null)
			exprToken = _etcTokens_.get(upper);

		// The function map is read only when both earlier lookups missed.
		if ( exprToken == null)
			exprToken = _functions_.get(upper);

		// Null means the string matches no operator, punctuation or function key; for example,
		// "X1" or "3.5" gives null.
		return exprToken;
	}

	/**
	 * Returns the map object itself, not a copy, so puts or removals through it change what
	 * isFuntion, getFunctionToken and getExprToken see afterwards. Iteration follows TreeMap's
	 * sorted key order; for example, "ABS" comes before "ACOS".
	 */
	public static Map<String, FunctionToken> getFunctionList() {
		return _functions_;
	}
}
