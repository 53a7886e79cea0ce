next(base.grant) = env.req; --PARSING_INFO_MARKER@file=sys.spc@line=1
G (next(base.grant) -> env.req); --PARSING_INFO_MARKER@file=sys.spc@line=2
G F base.grant; --PARSING_INFO_MARKER@file=sys.spc@line=3
