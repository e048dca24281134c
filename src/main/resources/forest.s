# The forest.
map 2 森林
player 30 216 1
npc 石像鬼 4 360 120 0 1 /forest.s:gargoyle
event 0 9 forest.s:back
event 0 10 forest.s:back
end
@back
load /start.s 516 240 0
@gargoyle
battle 5
if battle 2 fled
remove 石像鬼
@fled
end
