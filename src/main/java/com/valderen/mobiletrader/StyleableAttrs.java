/*
 * Holds groups of integer resource ids as public static int arrays, for other code to read
 * directly. Each array is built once from a literal when the class is initialized, and no field is
 * ever reassigned. Nothing here calls anything or runs logic; the only outward link is the last
 * field, which takes its array from the generated R.styleable class. Every non-empty array lists
 * its ids in ascending order, and some ids recur across groups, so one id can sit at different
 * positions in different arrays. Final fixes only the reference, so any holder of an array can
 * still overwrite its elements, and every reader sees that change.
 */
package com.valderen.mobiletrader;

/**
 * Storage for styleable attribute id arrays.
 */

public final class StyleableAttrs {

	/**
	 * Empty groups like this one have length zero. A loop over them runs no times, and any fixed
	 * index such as [0] throws ArrayIndexOutOfBoundsException, so code reading them must check the
	 * length first.
	 */
	public final static int[] attrSet001 = new int[]{
	}; 
	public final static int[] attrSet002 = new int[]{
	}; 
	/**
	 * A single-id group with its id at index 0. The same value also opens attrSet038 and
	 * attrSet062, so an index is only meaningful relative to the array it is read from, never
	 * shared across groups.
	 */
	public final static int[] attrSet003 = new int[]{
        		16842931		
	}; 
	public final static int[] attrSet004 = new int[]{
        		16843071		
	}; 
	public final static int[] attrSet005 = new int[]{
	}; 
	/**
	 * Six ids in ascending order, so index 0 holds the smallest and index 5 the largest. Inserting
	 * a new id in the middle would shift every later index by one for any reader that uses fixed
	 * positions.
	 */
	public final static int[] attrSet006 = new int[]{
        		2130968636		,        		2130968643		,        		2130968771		,        		2130968950		,        		2130969284		,        		2130969391		
	}; 
	public final static int[] attrSet007 = new int[]{
        		2130968904		,        		2130968989		
	}; 
	public final static int[] attrSet008 = new int[]{
	}; 
	/**
	 * attrSet106 holds the same six values in the same order, but the two are distinct array
	 * objects, so writing to an element of one leaves the other unchanged.
	 */
	public final static int[] attrSet009 = new int[]{
        		16843036		,        		16843156		,        		16843157		,        		16843158		,        		16843532		,        		16843533		
	}; 
	public final static int[] attrSet010 = new int[]{
        		16842960		,        		16843161		
	}; 
	public final static int[] attrSet011 = new int[]{
        		16843161		,        		16843849		,        		16843850		,        		16843851		
	}; 
	public final static int[] attrSet012 = new int[]{
	}; 
	public final static int[] attrSet013 = new int[]{
        		2130969269		,        		2130969270		,        		2130969272		,        		2130969273		
	}; 
	public final static int[] attrSet014 = new int[]{
        		2130969081		,        		2130969082		
	}; 
	/**
	 * Ascending order keeps the one smaller id at index 0, followed by three larger ids at indexes
	 * 1 to 3; the same pattern holds in attrSet016 below.
	 */
	public final static int[] attrSet015 = new int[]{
        		16843033		,        		2130969261		,        		2130969379		,        		2130969380		
	}; 
	public final static int[] attrSet016 = new int[]{
        		16843074		,        		2130969376		,        		2130969377		,        		2130969378		
	}; 
	public final static int[] attrSet017 = new int[]{
        		16842804		,        		16843117		,        		16843118		,        		16843119		,        		16843120		,        		16843666		,        		16843667		
	}; 
	public final static int[] attrSet018 = new int[]{
	}; 
	public final static int[] attrSet019 = new int[]{
	}; 
	public final static int[] attrSet020 = new int[]{
        		2130968790		,        		2130969151		,        		2130969152		,        		2130969349		
	}; 
	public final static int[] attrSet021 = new int[]{
        		16843534		,        		2130969224		
	}; 
	public final static int[] attrSet022 = new int[]{
        		2130968637		,        		2130968651		,        		2130968653		,        		2130968969		,        		2130969131		,        		2130969147		,        		2130969439		
	}; 
	/**
	 * Eighteen consecutive ids from 2130968654 through 2130968671, so index i holds 2130968654
	 * plus i; for example, index 5 holds 2130968659.
	 */
	public final static int[] attrSet023 = new int[]{
        		2130968654		,        		2130968655		,        		2130968656		,        		2130968657		,        		2130968658		,        		2130968659		,        		2130968660		,        		2130968661		,        		2130968662		,        		2130968663		,        		2130968664		,        		2130968665		,        		2130968666		,        		2130968667		,        		2130968668		,        		2130968669		,        		2130968670		,        		2130968671		
	}; 
	public final static int[] attrSet024 = new int[]{
	}; 
	public final static int[] attrSet025 = new int[]{
	}; 
	public final static int[] attrSet026 = new int[]{
	}; 
	public final static int[] attrSet027 = new int[]{
        		2130968621		
	}; 
	public final static int[] attrSet028 = new int[]{
	}; 
	/**
	 * Three consecutive small ids at indexes 0 to 2 come before three larger ones, so the first
	 * larger id, 2130968853, lands at index 3.
	 */
	public final static int[] attrSet029 = new int[]{
        		16843247		,        		16843248		,        		16843249		,        		2130968853		,        		2130969290		,        		2130969291		
	}; 
	public final static int[] attrSet030 = new int[]{
	}; 
	public final static int[] attrSet031 = new int[]{
        		2130968737		,        		2130968754		,        		2130968755		,        		2130968756		,        		2130969226		,        		2130969249		,        		2130969251		
	}; 
	public final static int[] attrSet032 = new int[]{
        		2130968634		,        		2130968635		,        		2130969193		,        		2130969194		,        		2130969195		,        		2130969196		,        		2130969197		
	}; 
	public final static int[] attrSet033 = new int[]{
	}; 
	public final static int[] attrSet034 = new int[]{
        		2130969068		,        		2130969069		
	}; 
	public final static int[] attrSet035 = new int[]{
        		16843173		,        		16843551		,        		2130968622		
	}; 
	public final static int[] attrSet036 = new int[]{
        		16843015		,        		2130968716		,        		2130968722		,        		2130968723		
	}; 
	public final static int[] attrSet037 = new int[]{
        		2130969057		,        		2130969274		
	}; 
	public final static int[] attrSet038 = new int[]{
        		16842931		,        		2130969065		,        		2130969066		,        		2130969067		,        		2130969070		,        		2130969074		,        		2130969075		
	}; 
	public final static int[] attrSet039 = new int[]{
        		2130969469		,        		2130969472		,        		2130969484		
	}; 
	public final static int[] attrSet040 = new int[]{
	}; 
	public final static int[] attrSet041 = new int[]{
	}; 
	public final static int[] attrSet042 = new int[]{
	}; 
	public final static int[] attrSet043 = new int[]{
        		2130969428		
	}; 
	public final static int[] attrSet044 = new int[]{
        		2130968880		,        		2130968913		,        		2130968955		,        		2130969243		,        		2130969247		
	}; 
	public final static int[] attrSet045 = new int[]{
        		2130968675		,        		2130968676		
	}; 
	public final static int[] attrSet046 = new int[]{
	}; 
	public final static int[] attrSet047 = new int[]{
	}; 
	public final static int[] attrSet048 = new int[]{
	}; 
	/**
	 * Its lone id is the same value found at index 0 of attrSet045, but this array has length one,
	 * so index 1 here would throw where attrSet045 would not.
	 */
	public final static int[] attrSet049 = new int[]{
        		2130968675		
	}; 
	public final static int[] attrSet050 = new int[]{
        		2130969084		,        		2130969085		,        		2130969160		,        		2130969209		,        		2130969210		,        		2130969408		
	}; 
	public final static int[] attrSet051 = new int[]{
        		2130969014		,        		2130969089		
	}; 
	/**
	 * Six consecutive ids from 2130968933, so the last one, at index 5, is 2130968938.
	 */
	public final static int[] attrSet052 = new int[]{
        		2130968933		,        		2130968934		,        		2130968935		,        		2130968936		,        		2130968937		,        		2130968938		
	}; 
	public final static int[] attrSet053 = new int[]{
	}; 
	public final static int[] attrSet054 = new int[]{
        		16843017		,        		16843264		,        		2130968942		
	}; 
	public final static int[] attrSet055 = new int[]{
        		16842755		,        		16842960		,        		16842961		
	}; 
	/**
	 * This is attrSet055 without its middle element, so 16842961 sits at index 2 there but at
	 * index 1 here.
	 */
	public final static int[] attrSet056 = new int[]{
        		16842755		,        		16842961		
	}; 
	public final static int[] attrSet057 = new int[]{
	}; 
	public final static int[] attrSet058 = new int[]{
        		16843173		,        		16844052		
	}; 
	public final static int[] attrSet059 = new int[]{
        		2130969155		,        		2130969157		,        		2130969158		
	}; 
	/**
	 * Thirty-four ids run without gaps from 2130969022 to 2130969055, so index i holds 2130969022
	 * plus i; the last, at index 33, is 2130969055.
	 */
	public final static int[] attrSet060 = new int[]{
        		2130969022		,        		2130969023		,        		2130969024		,        		2130969025		,        		2130969026		,        		2130969027		,        		2130969028		,        		2130969029		,        		2130969030		,        		2130969031		,        		2130969032		,        		2130969033		,        		2130969034		,        		2130969035		,        		2130969036		,        		2130969037		,        		2130969038		,        		2130969039		,        		2130969040		,        		2130969041		,        		2130969042		,        		2130969043		,        		2130969044		,        		2130969045		,        		2130969046		,        		2130969047		,        		2130969048		,        		2130969049		,        		2130969050		,        		2130969051		,        		2130969052		,        		2130969053		,        		2130969054		,        		2130969055		
	}; 
	public final static int[] attrSet061 = new int[]{
	}; 
	public final static int[] attrSet062 = new int[]{
        		16842931		,        		16842996		,        		16842997		,        		16843137		
	}; 
	public final static int[] attrSet063 = new int[]{
        		16843436		,        		16843437		
	}; 
	/**
	 * attrSet083 is this array minus its last element. The extra id here, 2130969428, is also the
	 * only entry of attrSet043, so it sits at index 4 here and index 0 there.
	 */
	public final static int[] attrSet064 = new int[]{
        		16842930		,        		16843256		,        		2130968894		,        		2130968895		,        		2130969428		
	}; 
	public final static int[] attrSet065 = new int[]{
        		2130968638		,        		2130968639		,        		2130968640		,        		2130968641		
	}; 
	public final static int[] attrSet066 = new int[]{
        		2130969109		,        		2130969110		,        		2130969111		,        		2130969112		,        		2130969113		
	}; 
	public final static int[] attrSet067 = new int[]{
        		16843296		
	}; 
	public final static int[] attrSet068 = new int[]{
	}; 
	public final static int[] attrSet069 = new int[]{
        		2130968736		,        		2130969226		,        		2130969251		
	}; 
	public final static int[] attrSet070 = new int[]{
	}; 
	public final static int[] attrSet071 = new int[]{
	}; 
	public final static int[] attrSet072 = new int[]{
	}; 
	/**
	 * attrSet074 holds the same two ids in the same order. The second id, 2130969427, is also the
	 * only entry of attrSet109.
	 */
	public final static int[] attrSet073 = new int[]{
        		2130968722		,        		2130969427		
	}; 
	public final static int[] attrSet074 = new int[]{
        		2130968722		,        		2130969427		
	}; 
	/**
	 * These two ids are also the first two of attrSet102, at the same indexes 0 and 1, so code
	 * moving to that group keeps both indexes and gains indexes 2 and 3 for the extra pair.
	 */
	public final static int[] attrSet075 = new int[]{
        		2130969232		,        		2130969235		
	}; 
	public final static int[] attrSet076 = new int[]{
        		16844159		,        		2130969088		
	}; 
	/**
	 * This is attrSet076 with 16842804 placed first, so each id from attrSet076 moves up one index
	 * here; for example, 2130969088 goes from index 1 to index 2.
	 */
	public final static int[] attrSet077 = new int[]{
        		16842804		,        		16844159		,        		2130969088		
	}; 
	public final static int[] attrSet078 = new int[]{
        		16842766		,        		16842960		,        		16843156		,        		16843230		,        		16843231		,        		16843232		
	}; 
	public final static int[] attrSet079 = new int[]{
	}; 
	public final static int[] attrSet080 = new int[]{
	}; 
	public final static int[] attrSet081 = new int[]{
        		2130968898		,        		2130968962		,        		2130968991		,        		2130968992		
	}; 
	public final static int[] attrSet082 = new int[]{
        		2130969475		
	}; 
	public final static int[] attrSet083 = new int[]{
        		16842930		,        		16843256		,        		2130968894		,        		2130968895		
	}; 
	public final static int[] attrSet084 = new int[]{
	}; 
	public final static int[] attrSet085 = new int[]{
        		16843126		,        		16843465		,        		2130969153		
	}; 
	public final static int[] attrSet086 = new int[]{
        		2130969268		
	}; 
	public final static int[] attrSet087 = new int[]{
	}; 
	/**
	 * attrSet089 repeats these four values in the same order, as its own separate array.
	 */
	public final static int[] attrSet088 = new int[]{
        		16842994		,        		16843049		,        		16843050		,        		2130968619		
	}; 
	public final static int[] attrSet089 = new int[]{
        		16842994		,        		16843049		,        		16843050		,        		2130968619		
	}; 
	public final static int[] attrSet090 = new int[]{
        		16843239		,        		2130968990		,        		2130969150		
	}; 
	public final static int[] attrSet091 = new int[]{
        		16843039		,        		16843040		,        		2130969132		,        		2130969136		
	}; 
	public final static int[] attrSet092 = new int[]{
	}; 
	/**
	 * Twenty-six ascending ids in runs: three from 2130968648, eight from 2130968687, five from
	 * 2130968826, six from 2130968980 and four near 2130969360. That last run skips 2130969362, so
	 * index 25 holds 2130969363.
	 */
	public final static int[] attrSet093 = new int[]{
        		2130968648		,        		2130968649		,        		2130968650		,        		2130968687		,        		2130968688		,        		2130968689		,        		2130968690		,        		2130968691		,        		2130968692		,        		2130968693		,        		2130968694		,        		2130968826		,        		2130968827		,        		2130968828		,        		2130968829		,        		2130968830		,        		2130968980		,        		2130968981		,        		2130968982		,        		2130968983		,        		2130968984		,        		2130968985		,        		2130969359		,        		2130969360		,        		2130969361		,        		2130969363		
	}; 
	public final static int[] attrSet094 = new int[]{
        		2130969429		
	}; 
	public final static int[] attrSet095 = new int[]{
        		2130969154		,        		2130969161		
	}; 
	public final static int[] attrSet096 = new int[]{
	}; 
	public final static int[] attrSet097 = new int[]{
        		2130968993		
	}; 
	public final static int[] attrSet098 = new int[]{
        		2130968682		
	}; 
	public final static int[] attrSet099 = new int[]{
	}; 
	public final static int[] attrSet100 = new int[]{
        		16842994		,        		16843062		,        		2130968611		,        		2130969139		,        		2130969218		,        		2130969244		,        		2130969425		
	}; 
	/**
	 * Ten ids run from 2130968815 to 2130968825 with 2130968820 absent, so index 4 holds
	 * 2130968819 and index 5 jumps to 2130968821.
	 */
	public final static int[] attrSet101 = new int[]{
        		2130968815		,        		2130968816		,        		2130968817		,        		2130968818		,        		2130968819		,        		2130968821		,        		2130968822		,        		2130968823		,        		2130968824		,        		2130968825		
	}; 
	public final static int[] attrSet102 = new int[]{
        		2130969232		,        		2130969235		,        		2130969277		,        		2130969278		
	}; 
	public final static int[] attrSet103 = new int[]{
	}; 
	/**
	 * Three consecutive ids from 2130969253 at indexes 0 to 2. This field is separate from the
	 * empty attrSet103 above and does not extend it.
	 */
	public final static int[] attrSet103b = new int[]{
        		2130969253		,        		2130969254		,        		2130969255		
	}; 
	public final static int[] attrSet104 = new int[]{
	}; 
	public final static int[] attrSet105 = new int[]{
        		16842930		,        		16843126		,        		16843131		,        		16843362		,        		2130969176		
	}; 
	public final static int[] attrSet106 = new int[]{
        		16843036		,        		16843156		,        		16843157		,        		16843158		,        		16843532		,        		16843533		
	}; 
	public final static int[] attrSet107 = new int[]{
        		16843161		
	}; 
	public final static int[] attrSet108 = new int[]{
	}; 
	public final static int[] attrSet109 = new int[]{
        		2130969427		
	}; 
	public final static int[] attrSet110 = new int[]{
	}; 
	public final static int[] attrSet111 = new int[]{
	}; 
	public final static int[] attrSet112 = new int[]{
        		16842754		,        		16842994		,        		16843087		
	}; 
	/**
	 * Twenty-five ids run from 2130969300 to 2130969325 with 2130969322 absent. Indexes 0 to 21
	 * hold 2130969300 plus i, and from index 22 the offset is one higher, so index 22 holds
	 * 2130969323.
	 */
	public final static int[] attrSet113 = new int[]{
        		2130969300		,        		2130969301		,        		2130969302		,        		2130969303		,        		2130969304		,        		2130969305		,        		2130969306		,        		2130969307		,        		2130969308		,        		2130969309		,        		2130969310		,        		2130969311		,        		2130969312		,        		2130969313		,        		2130969314		,        		2130969315		,        		2130969316		,        		2130969317		,        		2130969318		,        		2130969319		,        		2130969320		,        		2130969321		,        		2130969323		,        		2130969324		,        		2130969325		
	}; 
	public final static int[] attrSet114 = new int[]{
	}; 
	public final static int[] attrSet115 = new int[]{
        		2130969353		
	}; 
	public final static int[] attrSet116 = new int[]{
	}; 
	public final static int[] attrSet117 = new int[]{
        		16842804		,        		2130968891		,        		2130968892		
	}; 
	public final static int[] attrSet118 = new int[]{
	}; 
	/**
	 * Seven ids, two of them shared with other groups. The one at index 3, 16843071, is also the
	 * only entry of attrSet004, and the last, 2130968645, also appears at index 1 of attrSet121.
	 */
	public final static int[] attrSet119 = new int[]{
        		16842804		,        		16842965		,        		16842998		,        		16843071		,        		16843072		,        		16843087		,        		2130968645		
	}; 
	public final static int[] attrSet120 = new int[]{
        		16842752		,        		16842970		,        		2130969156		,        		2130969159		,        		2130969364		
	}; 
	public final static int[] attrSet121 = new int[]{
        		16842964		,        		2130968645		,        		2130968646		
	}; 
	public final static int[] attrSet122 = new int[]{
        		16842948		
	}; 
	public final static int[] attrSet123 = new int[]{
        		16842960		,        		16842994		,        		16842995		
	}; 
	public final static int[] attrSet124 = new int[]{
	}; 
	public final static int[] attrSet125 = new int[]{
        		2130969465		,        		2130969477		,        		2130969479		
	}; 
	public final static int[] attrSet126 = new int[]{
        		2130969409		,        		2130969410		,        		2130969411		
	}; 
	/**
	 * Thirteen consecutive ids from 2130969412 to 2130969424. They directly follow the three in
	 * attrSet126, so the two arrays together cover 2130969409 to 2130969424 without a gap.
	 */
	public final static int[] attrSet127 = new int[]{
        		2130969412		,        		2130969413		,        		2130969414		,        		2130969415		,        		2130969416		,        		2130969417		,        		2130969418		,        		2130969419		,        		2130969420		,        		2130969421		,        		2130969422		,        		2130969423		,        		2130969424		
	}; 
	/**
	 * Nine consecutive ids, so index i holds 2130969430 plus i, ending at index 8 with 2130969438.
	 */
	public final static int[] attrSet128 = new int[]{
        		2130969430		,        		2130969431		,        		2130969432		,        		2130969433		,        		2130969434		,        		2130969435		,        		2130969436		,        		2130969437		,        		2130969438		
	}; 
	/**
	 * Unlike every other field, this one is not built from a literal. It copies the array
	 * reference held by R.styleable.FlowItemView when this class is initialized, so both names
	 * refer to one array, and an element written through either is seen through the other.
	 */
	public final static int[] FlowItemView = R.styleable.FlowItemView;
}
