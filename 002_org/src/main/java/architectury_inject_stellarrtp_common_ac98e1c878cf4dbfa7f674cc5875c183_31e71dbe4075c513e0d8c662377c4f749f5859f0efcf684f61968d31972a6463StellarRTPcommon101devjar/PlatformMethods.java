package architectury_inject_stellarrtp_common_ac98e1c878cf4dbfa7f674cc5875c183_31e71dbe4075c513e0d8c662377c4f749f5859f0efcf684f61968d31972a6463StellarRTPcommon101devjar;

/**
 * This class is part of the Architectury Transformer and is inserted at compile-time.
 */
public final class PlatformMethods {
   /**
    * Always returns the fixed target name "fabric"; callers branch on this platform string.
    */
   public static java.lang.String getCurrentTarget() {
      return "fabric";
   }
}
