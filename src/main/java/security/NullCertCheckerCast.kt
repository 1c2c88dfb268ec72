/*
 * ClassCastException with a fixed message about casting null to non-null.
 */
package security

class NullCertCheckerCast : ClassCastException("null cannot be cast to non-null type com.bytedance.bpea.basics.CertChecker")
