package genesis.common.util;

public class AuditTrail {
}
