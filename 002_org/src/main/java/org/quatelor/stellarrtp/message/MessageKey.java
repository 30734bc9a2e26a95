/*
 * Enumerates messages as pairs of a dotted lookup key and a default Chinese text. Each default
 * text may hold %s placeholders that are filled in order, so callers must pass exactly as many
 * arguments as the text has placeholders. Constants are grouped by key prefix: general, tpa
 * requests, countdown, teleport result, home, back, random teleport (tpr), /tp command, and
 * failure reasons.
 */
package org.quatelor.stellarrtp.message;

public enum MessageKey {
    PLAYER_ONLY("stellarrtp.player_only", "该命令只能由玩家执行。"),
    RELOAD_SAFE("stellarrtp.reload_safe", "重载完成。"),
    /**
     * The tpa texts that take one %s are REQUEST_SENT, both REQUEST_RECEIVED variants, both
     * CANCELLED_OTHER variants, PLAYER_NOT_ONLINE and LIST_HEADER. TPA_COUNTDOWN_TARGET takes two.
     * REQUEST_CANCELLED, REQUEST_DENIED, REQUEST_ALREADY_ACCEPTED and NO_PENDING take none.
     */
    TPA_REQUEST_SENT("stellarrtp.tpa.request_sent", "已向 %s 发送传送请求。"),
    TPA_REQUEST_RECEIVED_TO_PLAYER("stellarrtp.tpa.request_received_to_player", "%s 请求传送到你这里。"),
    TPA_REQUEST_RECEIVED_HERE("stellarrtp.tpa.request_received_here", "%s 希望你传送到他那里。"),
    TPA_REQUEST_CANCELLED("stellarrtp.tpa.request_cancelled", "传送请求已取消。"),
    TPA_REQUEST_DENIED("stellarrtp.tpa.request_denied", "传送请求已拒绝。"),
    TPA_REQUEST_ALREADY_ACCEPTED("stellarrtp.tpa.request_already_accepted", "该传送请求已经进入倒计时。"),
    TPA_COUNTDOWN_TARGET("stellarrtp.tpa.countdown_target", "%s 将在 %s 秒后传送，你可以自由移动。"),
    TPA_CANCELLED_OTHER_MOVED("stellarrtp.tpa.cancelled_other_moved", "%s 移动了，传送已取消。"),
    TPA_CANCELLED_OTHER("stellarrtp.tpa.cancelled_other", "%s 导致传送取消。"),
    TPA_NO_PENDING("stellarrtp.tpa.no_pending", "你没有待处理的传送请求。"),
    TPA_PLAYER_NOT_ONLINE("stellarrtp.tpa.player_not_online", "玩家 '%s' 不在线。"),
    TPA_LIST_HEADER("stellarrtp.tpa.list_header", "当前传送请求数量：%s"),
    /**
     * Takes three arguments, printed in order and separated by " | ".
     */
    TPA_LIST_ENTRY("stellarrtp.tpa.list_entry", "- %s | %s | %s"),
    /**
     * The button labels and their hover texts contain no %s, so they need no formatting arguments.
     */
    TPA_BUTTON_ACCEPT("stellarrtp.tpa.button_accept", "[接受]"),
    TPA_BUTTON_DENY("stellarrtp.tpa.button_deny", "[拒绝]"),
    TPA_BUTTON_CANCEL("stellarrtp.tpa.button_cancel", "[取消]"),
    TPA_BUTTON_ACCEPT_HOVER("stellarrtp.tpa.button_accept_hover", "点击接受此传送请求。"),
    TPA_BUTTON_DENY_HOVER("stellarrtp.tpa.button_deny_hover", "点击拒绝此传送请求。"),
    TPA_BUTTON_CANCEL_HOVER("stellarrtp.tpa.button_cancel_hover", "点击取消此传送请求。"),
    /**
     * COUNTDOWN_STARTED and COUNTDOWN_ACTIONBAR each take a single value.
     */
    COUNTDOWN_STARTED("stellarrtp.countdown.started", "%s 秒后开始传送，请不要移动。"),
    COUNTDOWN_ACTIONBAR("stellarrtp.countdown.actionbar", "传送倒计时：%s"),
    TELEPORT_SUCCESS("stellarrtp.teleport.success", "传送成功。"),
    TELEPORT_FAILED("stellarrtp.teleport.failed", "传送失败。"),
    /**
     * HOME_SET, HOME_DELETED, HOME_ALREADY_EXISTS, HOME_LIST_HEADER and HOME_LIST_ENTRY take one
     * argument each. HOME_RENAMED takes two, the old name first and then the new one.
     */
    HOME_SET("stellarrtp.home.set", "家点 '%s' 设置成功。"),
    HOME_MISSING("stellarrtp.home.missing", "你还没有设置家点。"),
    /**
     * The default text states the 1–32 character limit and the allowed characters, matching
     * HomeManager.MAX_HOME_NAME_LENGTH and HOME_NAME_PATTERN. Keep this text in step if either
     * changes.
     */
    HOME_NAME_INVALID("stellarrtp.home.name_invalid", "家点名称无效：仅允许 1-32 位字母、数字、下划线或短横线。"),
    HOME_UNSAFE("stellarrtp.home.unsafe", "当前位置不安全，无法设置家点。"),
    HOME_LIST_HEADER("stellarrtp.home.list_header", "家点列表（%s）"),
    HOME_LIST_ENTRY("stellarrtp.home.list_entry", "- %s"),
    HOME_BUTTON_TELEPORT("stellarrtp.home.button_teleport", "[传送]"),
    HOME_BUTTON_DELETE("stellarrtp.home.button_delete", "[删除]"),
    HOME_BUTTON_TELEPORT_HOVER("stellarrtp.home.button_teleport_hover", "点击传送到该家点。"),
    HOME_BUTTON_DELETE_HOVER("stellarrtp.home.button_delete_hover", "点击删除该家点。"),
    HOME_DELETED("stellarrtp.home.deleted", "家点 '%s' 已删除。"),
    HOME_RENAMED("stellarrtp.home.renamed", "家点 '%s' 已重命名为 '%s'。"),
    HOME_ALREADY_EXISTS("stellarrtp.home.already_exists", "家点 '%s' 已存在。"),
    /**
     * BACK_MISSING and FAILURE_NO_BACK have identical default text but are separate keys, so
     * either can be reworded without affecting the other.
     */
    BACK_MISSING("stellarrtp.back.missing", "没有可用的返回点。"),
    BACK_CONSUMED("stellarrtp.back.consumed", "返回点已消耗。"),
    BACK_SWAPPED("stellarrtp.back.swapped", "已将刚才的位置设为新的返回点。"),
    BACK_RECORDED("stellarrtp.back.recorded", "已记录死亡点，可使用 /back 返回。"),
    TPR_SEARCHING("stellarrtp.tpr.searching", "正在搜索随机安全落点..."),
    /**
     * Takes two values, printed as first/second.
     */
    TPR_PROGRESS("stellarrtp.tpr.progress", "正在寻找安全位置：%s/%s"),
    TPR_NOT_FOUND("stellarrtp.tpr.not_found", "未找到随机安全落点。"),
    TP_COMMAND_DISABLED("stellarrtp.tp_command.disabled", "非 OP /tp 传送已被服务器关闭。"),
    TP_COMMAND_SELF_ONLY("stellarrtp.tp_command.self_only", "非 OP 只能使用 /tp 传送自己。"),
    TP_COMMAND_UNSUPPORTED_SYNTAX("stellarrtp.tp_command.unsupported_syntax", "该 /tp 格式暂不支持。"),
    TP_COMMAND_RELATIVE_DISABLED("stellarrtp.tp_command.relative_disabled", "服务器已禁用 /tp 相对坐标。"),
    TP_COMMAND_UNSAFE_DISABLED("stellarrtp.tp_command.unsafe_disabled", "服务器已禁用 /tp 的 -unsafe 参数。"),
    TP_COMMAND_SUCCESS("stellarrtp.tp_command.success", "坐标传送成功。"),
    /**
     * Among the failure reasons, only FAILURE_COOLDOWN takes an argument, a number of seconds; all
     * the others are plain text.
     */
    FAILURE_MOVED("stellarrtp.failure.moved", "传送已取消：你移动了。"),
    FAILURE_DAMAGED("stellarrtp.failure.damaged", "传送已取消：你最近受到了伤害。"),
    FAILURE_ATTACKED("stellarrtp.failure.attacked", "传送已取消：你最近发起过攻击。"),
    FAILURE_DANGEROUS_STATE("stellarrtp.failure.dangerous_state", "传送已取消：当前处于危险状态。"),
    FAILURE_PLAYER_OFFLINE("stellarrtp.failure.player_offline", "传送已取消：玩家离线。"),
    FAILURE_TARGET_UNAVAILABLE("stellarrtp.failure.target_unavailable", "传送失败：目标不可用。"),
    FAILURE_DIMENSION_UNAVAILABLE("stellarrtp.failure.dimension_unavailable", "传送失败：目标维度不可用。"),
    FAILURE_CHUNK_UNLOADED("stellarrtp.failure.chunk_unloaded", "传送失败：目标区块未加载。"),
    FAILURE_NO_SAFE_LOCATION("stellarrtp.failure.no_safe_location", "传送失败：未找到安全落点。"),
    FAILURE_COOLDOWN("stellarrtp.failure.cooldown", "冷却中：剩余 %s 秒。"),
    FAILURE_REQUEST_EXPIRED("stellarrtp.failure.request_expired", "传送请求已过期。"),
    FAILURE_REQUEST_CONFLICT("stellarrtp.failure.request_conflict", "传送请求冲突：请先完成现有请求。"),
    FAILURE_TELEPORT_BUSY("stellarrtp.failure.teleport_busy", "已有传送任务正在进行。"),
    FAILURE_NO_HOME("stellarrtp.failure.no_home", "未找到可用家点。"),
    FAILURE_NO_BACK("stellarrtp.failure.no_back", "没有可用的返回点。"),
    FAILURE_INTERNAL_ERROR("stellarrtp.failure.internal_error", "传送失败：发生内部错误。");

    /**
     * Both fields are final and set once in the constructor, so each constant's key and text never
     * change at runtime.
     */
    private final String key;
    private final String defaultText;

    /**
     * Enum constructors are implicitly private, so the set of keys is exactly the constants listed
     * above.
     */
    MessageKey(String key, String defaultText) {
        this.key = key;
        this.defaultText = defaultText;
    }

    public String key() {
        return key;
    }

    /**
     * Returns the text raw, with its %s placeholders unfilled; formatting is left to the caller.
     */
    public String defaultText() {
        return defaultText;
    }
}
